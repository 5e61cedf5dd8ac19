/*
 * Turns a broadcast carrying a title and a message into a status-bar notification. The
 * notification plays the default sound, clears itself when tapped and opens MainActivity. Its id
 * is 10000 plus the message length, so a 12-character message uses id 10012.
 */
package com.ralvanix.cardgame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvanix.cardgame.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String TITLE = "TITLE";
	public static final String MESSA = "MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String title = intent.getStringExtra(TITLE);
			String message = intent.getStringExtra(MESSA);

			NotificationManager notification_manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent start_game_intent = new Intent(context, MainActivity.class);
			// SINGLE_TOP reuses MainActivity if it is already at the top of the task instead of
			// stacking a second copy.
			start_game_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pending_start_game_intent = PendingIntent.getActivity(context, 0,
					start_game_intent, 0);
			Notification notification = new Notification(R.drawable.ic_launcher, message,
					System.currentTimeMillis());
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, title, message, pending_start_game_intent);
			// notification id is derived from the message length
			notification_manager.cancel(message.length() + 10000);
			// Cancelling first clears any earlier notification with the same id, so a later
			// message of equal length replaces it. A missing message extra leaves message null, so
			// length() throws and the catch drops the broadcast without a notification.
			notification_manager.notify(message.length() + 10000, notification);
			LogUtils.out("broadcast received " + message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
