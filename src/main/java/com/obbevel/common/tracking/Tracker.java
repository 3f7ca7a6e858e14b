/*
 * Logs events made of a category, feature, action and number. The static helpers pick those values
 * for each kind of event. Helpers that count, or that log only once, keep their state in Settings
 * under their own keys.
 */
package com.obbevel.common.tracking;

import android.util.Log;

import com.obbevel.common.settings.Settings;
import com.obbevel.common.tracking.events.PushType;

/**
 * Writes each event as one line to the Android log (tag "Tracker"): the analytics service itself
 * is not rebuilt.
 */
public class Tracker {

	public enum Category { FEATURE, LAUNCH, PUSH, TUTORIAL, REWARD }

	public enum Feature { UPDATE, GAME, RECORD_PUSH, INFO_PUSH, TUTORIAL, REWARD_VIDEO }

	public enum Action { ACCEPT, DECLINE, OPEN, START, COMPLETE }

	private static Tracker instance;

	public static Tracker getInstance() {
		if (instance == null) {
			instance = new Tracker();
		}
		return instance;
	}

	public void trackEvent(Category category, Feature feature, Action action, int value) {
		// Example: the fifth launch logs "LAUNCH GAME OPEN 5" at info level.
		Log.i("Tracker", category + " " + feature + " " + action + " " + value);
	}

	/** Counts launches in settings and logs the count. */
	public static void trackLaunch(Settings settings) {
		// Example: a stored count of 4 is saved and logged as 5; with nothing stored, the first
		// launch logs 1.
		int count = settings.getInt("launch_count", 0) + 1;
		settings.putInt("launch_count", count);
		getInstance().trackEvent(Category.LAUNCH, Feature.GAME, Action.OPEN, count);
	}

	public static void trackPushOpened(PushType type) {
		// RECORD maps to RECORD_PUSH, and every other type maps to INFO_PUSH.
		getInstance().trackEvent(Category.PUSH,
				type == PushType.RECORD ? Feature.RECORD_PUSH : Feature.INFO_PUSH, Action.OPEN, 0);
	}

	/** Once per install. */
	public static void trackTutorialStart(Settings settings) {
		// The stored flag makes every later call do nothing. The complete event below has a flag
		// of its own, so the two events are independent.
		if (!settings.getBoolean("tutorial_started", false)) {
			settings.putBoolean("tutorial_started", true);
			getInstance().trackEvent(Category.TUTORIAL, Feature.TUTORIAL, Action.START, 0);
		}
	}

	/** Once per install. */
	public static void trackTutorialComplete(Settings settings) {
		if (!settings.getBoolean("tutorial_completed", false)) {
			settings.putBoolean("tutorial_completed", true);
			getInstance().trackEvent(Category.TUTORIAL, Feature.TUTORIAL, Action.COMPLETE, 0);
		}
	}

	public static void trackRewardAccepted() {
		getInstance().trackEvent(Category.REWARD, Feature.REWARD_VIDEO, Action.ACCEPT, 0);
	}

	public static void trackRewardDeclined() {
		getInstance().trackEvent(Category.REWARD, Feature.REWARD_VIDEO, Action.DECLINE, 0);
	}

}
