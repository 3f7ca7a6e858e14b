/*
 * Builds LinearLayout params for dialog buttons scaled from the screen width in pixels, so buttons
 * keep their proportions across devices.
 */
package com.obbevel.common.util;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Layout params sized from the screen width.
 */
public class LayoutHelper {

	/** A dialog button: half the screen width wide, an eighth of it tall. */
	public static LinearLayout.LayoutParams getButtonParams(DisplayMetrics dm) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels / 2,
				dm.widthPixels / 8);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// On a 720-pixel-wide screen the button is 360 x 90 pixels with an 18-pixel top margin.
		params.topMargin = dm.widthPixels / 40;
		return params;
	}
}
