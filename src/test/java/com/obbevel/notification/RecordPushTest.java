/*
 * Robolectric tests for the record reminder chain and for launch and tutorial tracking. launch
 * seeds the played count and best score and starts Quazzle with an optional intent; log collects
 * Tracker messages in order. fireAlarm follows the whole chain: it takes the service intent a
 * launch started, runs RecordPush twice, checks the single scheduled alarm, delivers its broadcast
 * to Alarm and returns the posted notifications.
 */
package com.obbevel.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.obbevel.common.settings.Settings;
import com.obbevel.common.tracking.Tracker;
import com.obbevel.quazzle.Quazzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RecordPushTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Quazzle launch(int played, int best, Intent i) {
		// update_offered keeps the update check off the network
		app().getSharedPreferences("quazzle", 0).edit().putInt("played_count", played)
				.putInt("best_score", best).putInt("update_offered", 1).commit();
		return Robolectric.buildActivity(Quazzle.class, i).setup().get();
	}

	static List<String> log() {
		return ShadowLog.getLogsForTag("Tracker").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	static List<Notification> fireAlarm(int best) {
		// The launch itself starts RecordPush, and its intent carries the game and class names.
		Intent start = shadowOf(launch(1, best, null)).getNextStartedService();
		RecordPush p = Robolectric.buildService(RecordPush.class, start).create().startCommand(0, 1)
				.startCommand(0, 2).get();
		ShadowAlarmManager am = shadowOf(p.getSystemService(AlarmManager.class));
		assertEquals(1, am.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
		// The trigger lies 86,400,000 ms (one day) ahead, within 60 s to allow for elapsed test
		// time.
		assertEquals(86400000, a.getTriggerAtMs() - System.currentTimeMillis(), 60000);
		Intent fired = shadowOf(a.operation).getSavedIntent();
		assertEquals(RecordPush.Alarm.class.getName(), fired.getComponent().getClassName());
		// Calls the receiver directly with the saved intent instead of running the alarm clock.
		new RecordPush.Alarm().onReceive(app(), fired);
		return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void recordPushFromLaunchToTrackedOpening() {
		Notification n = fireAlarm(42).get(0);
		assertEquals("Can you beat your record of 42?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Quazzle.class.getName(), tap.getComponent().getClassName());
		// Relaunching with the tap intent, whose PushRecord extra is set, logs the push open.
		launch(1, 42, tap);
		assertTrue(log().contains("PUSH RECORD_PUSH OPEN 0"));
	}

	@Test
	public void launchesCountedEachCallOneLineTutorialStartOnce() {
		launch(0, 0, null);
		// Idling 2.5 s runs the first launch's posted work, so its tutorial start is logged before
		// the second launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Quazzle q = launch(0, 0, new Intent().putExtra("PushSimple", true));
		// launch_count rises on every launch, the tutorial start is logged once only, and the
		// PushSimple extra logs an info-push open.
		assertEquals(2, q.settings.getInt("launch_count", 0));
		assertEquals(Arrays.asList("LAUNCH GAME OPEN 1", "TUTORIAL TUTORIAL START 0",
				"LAUNCH GAME OPEN 2", "PUSH INFO_PUSH OPEN 0"), log());
	}

	@Test
	public void noBestScoreNoNotification() {
		// A best score of 0 fails Alarm's positive-score check, so nothing is posted.
		assertTrue(fireAlarm(0).isEmpty());
	}

	@Test
	public void tutorialCompleteLogsOnce() {
		Settings s = new Settings(app(), "quazzle");
		Tracker.trackTutorialComplete(s);
		// The second call adds no log line.
		Tracker.trackTutorialComplete(s);
		assertEquals(Arrays.asList("TUTORIAL TUTORIAL COMPLETE 0"), log());
	}
}
