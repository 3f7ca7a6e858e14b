/*
 * Shows a dialog only when the tracked host's context is not a finishing Activity, so no dialog
 * window is opened for an activity that is going away.
 */
package com.obbevel.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.obbevel.common.activity.ActivityTracker;

/**
 * Shows dialogs unless the host activity is finishing.
 */
public class DialogHelper {

	public static void show(Dialog d) {
		Context context = ActivityTracker.getInstance().getHost().getContext();
		// A context that is not an Activity always passes through to show().
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		d.show();
	}
}
