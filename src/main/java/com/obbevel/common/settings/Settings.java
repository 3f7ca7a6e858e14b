/*
 * Wraps one private SharedPreferences file with typed getters and setters. The named accessors fix
 * their keys and defaults, while getBoolean, getInt and their setters let other classes use keys
 * of their own. Writes go through apply, which updates the in-memory values at once and saves to
 * disk in the background, so a read right after a write sees the new value.
 */
package com.obbevel.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A game's stored values, in SharedPreferences of the game's name.
 */
public class Settings {

	private static final String WELCOME_SHOWN = "welcome_shown";
	private static final String PLAYED_COUNT = "played_count";
	private static final String BEST_SCORE = "best_score";
	private static final String SHOW_REWARD_OFFER = "show_reward_offer";
	private static final String AD_FREE = "ad_free";

	private SharedPreferences prefs;

	public Settings(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean isWelcomeShown() {
		return getBoolean(WELCOME_SHOWN, false);
	}

	public void setWelcomeShown(boolean shown) {
		putBoolean(WELCOME_SHOWN, shown);
	}

	/** Games ended; 0 means the tutorial game. */
	public int getPlayedCount() {
		return getInt(PLAYED_COUNT, 0);
	}

	public void incrementPlayedCount() {
		// Example: a stored 4 becomes 5; with nothing stored, the count becomes 1.
		putInt(PLAYED_COUNT, getPlayedCount() + 1);
	}

	/** 0 means no best score yet. */
	public int getBestScore() {
		return getInt(BEST_SCORE, 0);
	}

	public void setBestScore(int score) {
		putInt(BEST_SCORE, score);
	}

	public void setShowRewardOffer(boolean show) {
		putBoolean(SHOW_REWARD_OFFER, show);
	}

	public boolean isRewardAvailable() {
		// The default is true, so the offer stays available until setShowRewardOffer(false) is
		// stored.
		return getBoolean(SHOW_REWARD_OFFER, true);
	}

	/** A purchase flag; nothing in this app sets it. */
	public boolean isAdFree() {
		return getBoolean(AD_FREE, false);
	}
}
