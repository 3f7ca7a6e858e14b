/*
 * A cell whose own image alpha and background drawable are set separately, so its image can be
 * faded while a second image stays fully drawn behind it.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.GameEngine;

/**
 * A cell whose image can be faded over a background image.
 */
public class TintableCell extends Cell {

	public TintableCell(Context context, GameEngine engine, int row, int col) {
		super(context, engine, row, col);
	}

	/**
	 * The image alpha, 0..255.
	 */
	public void setCustomAlpha(int alpha) {
		// 0 makes the image invisible and 255 fully opaque; the background set by setBGImage is
		// unaffected.
		setImageAlpha(alpha);
	}

	public void setBGImage(Drawable image) {
		setBackgroundDrawable(image);
	}
}
