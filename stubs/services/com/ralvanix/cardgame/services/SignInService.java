/*
 * Stand-in for the Facebook and Google Play Games sign-in services, which cannot be had here.
 * No account is signed in: login answers with none, unless a test has called signInAs(id) just
 * before. Invitations open nothing.
 */
package com.ralvanix.cardgame.services;

import com.ralvanix.cardgame.utils.LogUtils;

public class SignInService {
	public interface SignInListener {
		public void signedIn(String account_id);
	}

	private static SignInService _instance = null;
	private String next_account = null;

	public static SignInService getInstance() {
		if (_instance == null) _instance = new SignInService();
		return _instance;
	}

	public static void dispose() {
		_instance = null;
	}

	/** Tests only: the next login answers with this account id. */
	public void signInAs(String account_id) {
		next_account = account_id;
	}

	public void login(SignInListener listener) {
		String account_id = next_account;
		next_account = null;
		LogUtils.out("[sign-in] facebook login: " + (account_id == null ? "no account" : account_id));
		if (account_id != null) listener.signedIn(account_id);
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
