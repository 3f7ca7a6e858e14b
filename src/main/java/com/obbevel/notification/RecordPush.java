/*
 * Reminds the player of their best score a day after the latest launch. onStartCommand copies the
 * game name and the activity class name from its starting intent into a broadcast intent for
 * Alarm, arms a wake-up alarm 24 hours ahead and stops itself at once. When the alarm fires, Alarm
 * loads Settings for that game and, if the best score is positive, posts a notification whose tap
 * opens the named activity with the PushRecord extra set.
 */
package com.obbevel.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obbevel.common.R;
import com.obbevel.common.settings.Settings;

/**
 * Started at each launch: sets one alarm a day later (a later launch moves it) and stops itself.
 * The alarm reminds the player of the best score.
 */
public class RecordPush extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent alarm = new Intent(this, Alarm.class);
		// Both extras are passed on unchanged: Alarm uses gamename to load Settings and classname
		// to build the tap intent.
		alarm.putExtra("gamename", intent.getStringExtra("gamename"));
		alarm.putExtra("classname", intent.getStringExtra("classname"));
		// Same request code each time, so the pending alarm is replaced, not added.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarm,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 24 * 60 * 60 * 1000L is 86,400,000 ms; the L keeps the product in long arithmetic.
		// RTC_WAKEUP counts wall-clock time and can wake the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 24 * 60 * 60 * 1000L, pi);
		stopSelf();
		// The alarm is already set, so the system need not restart the service if it is killed.
		return START_NOT_STICKY;
	}

	/**
	 * Posts "Can you beat your record of N?" when the game has a best score; a tap opens the game.
	 */
	public static class Alarm extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int best = new Settings(context, intent.getStringExtra("gamename")).getBestScore();
			// A best score of zero or below means there is no record to beat, so nothing is
			// posted.
			if (best > 0) {
				NotificationManager manager =
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder;
				// From API 26 a notification needs a channel; creating the "record" channel again
				// on each alarm does not add a second channel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					manager.createNotificationChannel(new NotificationChannel("record",
							context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
					builder = new Notification.Builder(context, "record");
				} else {
					builder = new Notification.Builder(context);
				}
				Intent tap = new Intent()
						.setClassName(context, intent.getStringExtra("classname"))
						.putExtra("PushRecord", true)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pi = PendingIntent.getActivity(context, 0, tap,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setSmallIcon(android.R.drawable.star_on)
						.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
						.setContentText(context.getString(R.string.push_record, best))
						.setAutoCancel(true)
						.setContentIntent(pi);
				// The fixed id 1 makes a newer reminder replace an unread one instead of stacking.
				manager.notify(1, builder.build());
			}
		}
	}

}
