/*
 * Gives dialogs their button layout params by passing the display metrics on to LayoutHelper.
 */
package com.obbevel.common.dialogs;

import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.obbevel.common.util.LayoutHelper;

/**
 * Layout values for dialogs.
 */
public class DialogLayout {

	public static LinearLayout.LayoutParams buttonParams(DisplayMetrics dm) {
		return LayoutHelper.getButtonParams(dm);
	}
}
