/*
 * Loops one music resource in a process-wide player. init must run before play, because play uses
 * the application context that init keeps. play leaves a track that is already playing alone. stop
 * releases the player and clears it, so a second stop does nothing.
 */
package com.obbevel.common.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Loops one music resource at a time.
 */
public class MusicPlayer {

	private static MusicPlayer instance;

	private Context context;
	private MediaPlayer player;
	private int current;

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public void init(Context context, int res) {
		this.context = context.getApplicationContext();
	}

	public void play(int res) {
		if (player != null && player.isPlaying() && current == res) {
			return;
		}
		stop();
		current = res;
		// create returns null when the music cannot be played: then it stays silent
		player = MediaPlayer.create(context, res);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
