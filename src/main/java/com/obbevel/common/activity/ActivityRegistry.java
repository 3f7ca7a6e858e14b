/*
 * Sets and clears the host that ActivityTracker hands out. register casts the activity, so it must
 * implement GameHost. refresh clears the host only when its context is an Activity that is
 * finishing, and leaves any other host in place.
 */
package com.obbevel.common.activity;

import android.app.Activity;

import com.obbevel.common.GameHost;

/**
 * Makes an activity the current host, and forgets it once it is finishing.
 */
public class ActivityRegistry {

	public static void register(Activity activity, String name) {
		ActivityTracker.getInstance().setHost((GameHost) activity);
	}

	public static void refresh() {
		GameHost host = ActivityTracker.getInstance().getHost();
		if (host != null && host.getContext() instanceof Activity
				&& ((Activity) host.getContext()).isFinishing()) {
			ActivityTracker.getInstance().setHost(null);
		}
	}
}
