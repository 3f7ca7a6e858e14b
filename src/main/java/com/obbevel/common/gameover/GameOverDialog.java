/*
 * Ends a game in two stages. show counts the game and stores a new best score at once. After the
 * given delay, it builds a dark dialog that cannot be cancelled, with the title, the score when
 * the host has one, the best score, the rows text, an ad banner and a button that starts a new
 * game. The host is taken from ActivityTracker when show is called and is used again inside the
 * delayed task.
 */
package com.obbevel.common.gameover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.GameEngine;
import com.obbevel.common.GameHost;
import com.obbevel.common.R;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.ads.AdManager;
import com.obbevel.common.settings.Settings;
import com.obbevel.common.util.DialogHelper;
import com.obbevel.common.util.LayoutHelper;

/**
 * Counts the ended game, keeps a new best score and shows the results with a "New game" button.
 */
public class GameOverDialog {

	private Settings settings;
	private AdManager ads;

	public GameOverDialog(Settings settings, AdManager ads) {
		this.settings = settings;
		this.ads = ads;
	}

	public void show(final int title, int delayMs, final GameEngine engine, final String rows) {
		final GameHost host = ActivityTracker.getInstance().getHost();
		settings.incrementPlayedCount();
		// Only a strictly higher score is stored, and only for hosts with records, so after a new
		// record the best line shown later already includes this game's score.
		if (host.hasRecords() && engine.getScore() > settings.getBestScore()) {
			settings.setBestScore(engine.getScore());
		}
		// A Handler made this way posts to the looper of the calling thread, so show must be
		// called on a thread that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Context context = host.getContext();
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Because the dialog cannot be cancelled, the button is the only way out, and it
				// always leads into newGame.
				dialog.setCancelable(false);

				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundColor(Color.rgb(32, 32, 32));
				addLine(layout, context.getString(title));
				if (host.hasScore()) {
					addLine(layout, context.getString(R.string.game_over_score, engine.getScore()));
				}
				addLine(layout, context.getString(R.string.game_over_best, settings.getBestScore()));
				addLine(layout, context.getString(R.string.game_over_rows, rows));
				ads.attachDialogBanner(layout);

				Button button = new Button(context);
				button.setText(R.string.new_game);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						host.newGame(true);
					}
				});
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				layout.addView(button, LayoutHelper.getButtonParams(dm));

				dialog.setContentView(layout);
				DialogHelper.show(dialog);
			}
		}, delayMs);
	}

	private void addLine(LinearLayout layout, String line) {
		TextView text = new TextView(layout.getContext());
		text.setText(line);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		layout.addView(text);
	}
}
