/*
 * Shows the score and the best score as two lines in one auto-shrinking text view added to a table
 * row. attach must run first, because it creates the view that setScore and update write to. Until
 * update is called, the second line is empty.
 */
package com.obbevel.common.status;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbevel.common.R;
import com.obbevel.common.settings.Settings;
import com.obbevel.common.ui.AutoResizeTextViewNew;

/**
 * One text cell showing the score and, below it, the best score.
 */
public class StatusBar {

	private int width;
	private int height;
	private TextView text;
	private int score;
	private String bestText = "";

	public StatusBar(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void attach(TableRow row, int score) {
		text = new AutoResizeTextViewNew(row.getContext());
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.setLines(2);
		row.addView(text, width, height);
		setScore(score);
	}

	public void setScore(int score) {
		this.score = score;
		text.setText(score + "\n" + bestText);
	}

	public void update(Settings settings) {
		// Only update rereads the best score; setScore reuses the kept text.
		bestText = text.getContext().getString(R.string.status_best, settings.getBestScore());
		setScore(score);
	}
}
