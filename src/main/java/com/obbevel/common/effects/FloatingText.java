/*
 * Adds a TextView to the activity's content frame, centred on an anchor view, animates it up and
 * out, and removes it when the animation ends. The caller picks the text, colour, size, duration,
 * typeface and a vertical offset. Each call makes its own view, so several texts can float at
 * once.
 */
package com.obbevel.common.effects;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text over a view's centre that rises and fades, then is removed.
 */
public class FloatingText {

	public static void show(Activity activity, View anchor, String text, int color, int sizeSp,
			int ms, Typeface typeface, int offsetY) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		final TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(sizeSp);
		view.setTypeface(typeface);
		// Measuring with unspecified bounds gives the text's natural size now, before any layout
		// pass, and the centring below needs that size.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int[] anchorPos = new int[2];
		int[] contentPos = new int[2];
		anchor.getLocationInWindow(anchorPos);
		content.getLocationInWindow(contentPos);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		// Window positions are made relative to the content frame. Example: an anchor at x 300 in
		// a frame at x 0, with the anchor 100 px wide and the text 40 px wide, gives a left margin
		// of 300 + 50 - 20 = 330.
		params.leftMargin = anchorPos[0] - contentPos[0] + anchor.getWidth() / 2
				- view.getMeasuredWidth() / 2;
		params.topMargin = anchorPos[1] - contentPos[1] + anchor.getHeight() / 2
				- view.getMeasuredHeight() / 2 + offsetY;
		content.addView(view, params);

		AnimationSet set = new AnimationSet(true);
		// The text rises by twice its own height while it fades out; fill-after holds the faded
		// end state until the view is removed.
		set.addAnimation(new TranslateAnimation(0, 0, 0, -2 * view.getMeasuredHeight()));
		set.addAnimation(new AlphaAnimation(1, 0));
		set.setDuration(ms);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing a view inside its own animation callback is unsafe, so post it
				view.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) view.getParent()).removeView(view);
					}
				});
			}
		});
		view.startAnimation(set);
	}
}
