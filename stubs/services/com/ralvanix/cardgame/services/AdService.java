/*
 * Stand-in for the ad network (interstitials, full-screen offers), which cannot be had here.
 * It shows nothing and only logs what was asked.
 */
package com.ralvanix.cardgame.services;

import com.ralvanix.cardgame.utils.LogUtils;

public class AdService {
	private static AdService _instance = null;

	public static AdService getInstance() {
		if (_instance == null) _instance = new AdService();
		return _instance;
	}

	public static void dispose() {
		_instance = null;
	}

	public void show(String placement) {
		LogUtils.out("[ads] show " + placement);
	}

	public void close(String placement) {
		LogUtils.out("[ads] close " + placement);
	}
}
