/*
 * Stand-in for the Facebook and Google Play Games sign-in services, which cannot be had here.
 * Facebook login signs in, with no password and no network, to the account named by the setting
 * cardgame.facebook_account, or when none is set to one made from the device's own id.
 * Invitations open nothing.
 */
package com.ralvanix.cardgame.services;

import com.badlogic.gdx.Gdx;
import com.ralvanix.cardgame.utils.LogUtils;

public class SignInService {
	public interface SignInListener {
		public void signedIn(String account_id);
	}

	private static SignInService _instance = null;

	public static SignInService getInstance() {
		if (_instance == null) _instance = new SignInService();
		return _instance;
	}

	public static void dispose() {
		_instance = null;
	}

	public void login(SignInListener listener) {
		String account_id = System.getProperty("cardgame.facebook_account", "fb." + Gdx.app.getUniqueId());
		LogUtils.out("[sign-in] facebook login: " + account_id);
		listener.signedIn(account_id);
	}

	public void logout() {
		LogUtils.out("[sign-in] facebook logout");
	}

	public void invite() {
		LogUtils.out("[sign-in] google invite");
	}

	public void showInvitations() {
		LogUtils.out("[sign-in] google invitations");
	}
}
