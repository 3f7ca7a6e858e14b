/*
 * A lazily created singleton holding the system Vibrator; init must run with a Context before
 * vibrate, which buzzes once for 40 ms.
 */
package com.obbevel.common.vibration;

import android.content.Context;
import android.os.Vibrator;

/**
 * A short buzz on moves and game over.
 */
public class Vibration {

	private static Vibration instance;

	private Vibrator vibrator;

	public static Vibration getInstance() {
		if (instance == null) {
			instance = new Vibration();
		}
		return instance;
	}

	public void init(Context context) {
		// Each init call replaces the stored Vibrator with the one from the given context.
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void vibrate() {
		vibrator.vibrate(40);
	}
}
