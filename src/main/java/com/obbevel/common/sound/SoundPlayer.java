/*
 * Keeps one process-wide SoundPool of up to four streams. init loads one sound for each Sound
 * value, asking the host for each resource, and play takes a Sound ordinal.
 */
package com.obbevel.common.sound;

import android.content.Context;
import android.media.SoundPool;

import com.obbevel.common.GameHost;

/**
 * Loads the host's sounds into a SoundPool and plays them by index.
 */
public class SoundPlayer {

	private static SoundPlayer instance;

	private SoundPool pool;
	private int[] ids;

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public void init(Context context) {
		pool = new SoundPool.Builder().setMaxStreams(4).build();
		ids = new int[Sound.values().length];
		for (Sound s : Sound.values()) {
			// Because of this cast, the context passed to init must also be the GameHost.
			ids[s.ordinal()] = pool.load(context, ((GameHost) context).getSoundResource(s), 1);
		}
	}

	public void play(int index) {
		pool.play(ids[index], 1, 1, 1, 0, 1);
	}
}
