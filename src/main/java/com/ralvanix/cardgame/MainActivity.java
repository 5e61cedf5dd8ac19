/*
 * Bridges the libGDX game to Android: onCreate picks the file directory and starts CardGame, and
 * the game then calls popToast, popOriginalDialog, doOtherStuff and the query methods with plain
 * int codes. Work that touches Android views is posted to the UI thread with runOnUiThread, and
 * results that change game state are posted back with Gdx.app.postRunnable, so each side's objects
 * are touched only from their own thread. Purchases go through BillingService and, once paid, on
 * to ItemManager.buyItem, which tells the game server.
 */
package com.ralvanix.cardgame;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.services.AdService;
import com.ralvanix.cardgame.services.AnalyticsService;
import com.ralvanix.cardgame.services.BillingService;
import com.ralvanix.cardgame.services.SignInService;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.SDCardUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * The launcher: hosts CardGame and answers its platform hooks (toasts, native dialogs, store and
 * web pages, sign-in, ads, purchases). While the game is paused a reminder alarm is set for a day
 * later; coming back cancels it.
 */
public class MainActivity extends AndroidApplication {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long ALARM_DELAY = 24L * 60 * 60 * 1000;

	/**
	 * Dialogs are built on first use and reused afterwards, so each holds its state between
	 * openings.
	 */
	private DialogEditName dialog_edit_name;
	private DialogSearchFriend dialog_search_friend;
	private DialogEditMessage dialog_edit_message;
	private DialogSendMessage dialog_send_message;

	/**
	 * The directory is set up before initialize, so SDCardUtils already knows whether storage
	 * exists when the game starts. The path ends in "/" so that file names can be appended to it
	 * directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File sdcard_dir = getExternalFilesDir(null);
		if (sdcard_dir != null) {
			sdcard_dir.mkdirs();
			SDCardUtils.SDCARD_DIR = sdcard_dir.getAbsolutePath() + "/";
		} else {
			SDCardUtils.sdcard_available = false;
		}
		initialize(new CardGame(Locale.getDefault().getLanguage()), false);
	}

	/**
	 * Cancelling needs a PendingIntent equal to the one onPause set. getAlarmIntent builds the
	 * same component with the same request code 0 each time, and extras play no part in that
	 * match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(getAlarmIntent());
	}

	/**
	 * AlarmManager.set replaces an earlier alarm with an equal intent. Pausing several times
	 * therefore leaves one alarm, due a day after the latest pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + ALARM_DELAY, getAlarmIntent());
	}

	/**
	 * FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent, so the title and
	 * message always come from the current string resources.
	 */
	private PendingIntent getAlarmIntent() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(AlarmReceiver.TITLE, getString(R.string.app_name));
		intent.putExtra(AlarmReceiver.MESSA, getString(R.string.alarm_message));
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The text is settled on the calling thread and only the Toast is posted to the UI thread. Ids
	 * 100028 and 100029 log an analytics event with arg and show nothing. Unknown ids are only
	 * logged.
	 */
	@Override
	public void popToast(int id, Object arg) {
		final String text;
		switch (id) {
		case 7:
			text = String.valueOf(arg);
			break;
		case 10001:
			text = getString(R.string.toast_friend_request_sent);
			break;
		case 10002:
			text = getString(R.string.toast_message_sent);
			break;
		case 10003:
			text = getString(R.string.toast_facebook_bound);
			break;
		case 10004:
			text = getString(R.string.toast_time_out);
			break;
		case 10005:
			text = getString(R.string.toast_memory_not_enough);
			break;
		case 100028:
			AnalyticsService.getInstance().logEvent("map_in", arg);
			return;
		case 100029:
			AnalyticsService.getInstance().logEvent("map_win", arg);
			return;
		default:
			LogUtils.out("unknown toast: " + id);
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * init runs on every opening, after show, and not just when the dialog is first created. Only
	 * id 15 passes arg1 and arg2 on to its dialog.
	 */
	@Override
	public void popOriginalDialog(final int id, final String arg1, final String arg2) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (id) {
				case 13:
					if (dialog_edit_name == null) dialog_edit_name = new DialogEditName(MainActivity.this);
					dialog_edit_name.show();
					dialog_edit_name.init();
					break;
				case 14:
					if (dialog_search_friend == null) dialog_search_friend = new DialogSearchFriend(MainActivity.this);
					dialog_search_friend.show();
					dialog_search_friend.init();
					break;
				case 15:
					if (dialog_edit_message == null) dialog_edit_message = new DialogEditMessage(MainActivity.this);
					dialog_edit_message.show();
					dialog_edit_message.init(arg1, arg2);
					break;
				case 51:
					if (dialog_send_message == null) dialog_send_message = new DialogSendMessage(MainActivity.this);
					dialog_send_message.show();
					dialog_send_message.init();
					break;
				default:
					LogUtils.out("unknown native dialog: " + id);
					break;
				}
			}
		});
	}

	/**
	 * Any code from DoodleHelper.MSG_COIN_199 through MSG_FOOD_9999 is a purchase and is checked
	 * before the switch. For example, MSG_COIN_199 + 3 buys product index 3.
	 */
	@Override
	public void doOtherStuff(final int code) {
		LogUtils.out("do other stuff: " + code);
		if (code >= DoodleHelper.MSG_COIN_199 && code <= DoodleHelper.MSG_FOOD_9999) {
			buy(code - DoodleHelper.MSG_COIN_199);
			return;
		}
		switch (code) {
		case 1:
			SignInService.getInstance().login(new SignInService.SignInListener() {
				@Override
				public void signedIn(final String account_id) {
					// The account id reaches DMDataCenter on the game thread, through
					// postRunnable, rather than on the thread the sign-in listener is called on.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							DMDataCenter.getInstance().setFacebookId(account_id, true);
						}
					});
				}
			});
			break;
		case 2:
			SignInService.getInstance().logout();
			break;
		case 7:
			openUrl(getString(R.string.more_games_url));
			break;
		case 8:
			openUrl("market://details?id=" + getPackageName());
			break;
		case 19:
			// BACK that nothing in the game used: ask before quitting
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					DoodleHelper.getInstance().popDialog(2, false);
				}
			});
			break;
		case 20:
			SignInService.getInstance().invite();
			break;
		case 21:
			SignInService.getInstance().showInvitations();
			break;
		case 23:
			String url = DoodleHelper.upgrade_download_url;
			// Falls back to the store page of this package when no upgrade URL is set or it is
			// empty.
			openUrl(url != null && url.length() > 0 ? url : "market://details?id=" + getPackageName());
			break;
		case 12:
			// The interstitial is skipped once ads are off. buy sets that flag after any paid
			// purchase.
			if (!GamePreferences.getADSFree()) AdService.getInstance().show("interstitial");
			break;
		case 24:
			AdService.getInstance().show("upgrade_info");
			break;
		case 25:
			AdService.getInstance().show("news");
			break;
		case 27:
			AdService.getInstance().close("small_fullscreen");
			break;
		default:
			LogUtils.out("unknown stuff code: " + code);
			break;
		}
	}

	/**
	 * Product i of DoodleHelper's parallel arrays: the first six are coin packs (buy type 1), the
	 * rest gem packs (buy type 2). Only a paid purchase reaches the game server.
	 */
	private void buy(final int i) {
		// The paid flag is checked before anything changes. A cancelled or failed purchase touches
		// no preferences and sends nothing.
		BillingService.getInstance().purchase(DoodleHelper.coin_ids[i], null,
				new BillingService.PurchaseListener() {
					@Override
					public void purchaseFinished(boolean paid, final String product_id, final String order_id,
							final String purchase_token, final String payload) {
						if (!paid) return;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								GamePreferences.setPurchased(true);
								// Any paid purchase also turns ads off for good, whichever pack
								// was bought.
								GamePreferences.setADSFree(true);
								// update_now is true, so totals change at once instead of waiting
								// for the server reply, and no callback is queued. Indexes 0 to 5
								// are sent as buy type 1 and the rest as type 2.
								ItemManager.getInstance().buyItem(i < 6 ? 1 : 2, DoodleHelper.buy_count[i], order_id,
										getPackageName(), product_id, purchase_token, payload, true, null);
							}
						});
					}
				});
	}

	private void openUrl(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * False when there is no ConnectivityManager or no active network, and also when a network
	 * exists but is not connected.
	 */
	@Override
	public boolean checkNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Free space for this app on the volume holding SDCardUtils.SDCARD_DIR, which onCreate set.
	 */
	@Override
	public long getAvailableMemorySize() {
		return new File(SDCardUtils.SDCARD_DIR).getUsableSpace();
	}

	/**
	 * The id is ANDROID_ID when the system has one. Otherwise a random UUID is stored in this
	 * activity's private preferences on the first call, and every later call returns that same
	 * value.
	 */
	@Override
	public String getUniqueId() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			// no device id: one made up once and kept
			id = getPreferences(MODE_PRIVATE).getString("unique_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				getPreferences(MODE_PRIVATE).edit().putString("unique_id", id).apply();
			}
		}
		return id;
	}
}
