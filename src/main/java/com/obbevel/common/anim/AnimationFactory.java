/*
 * Builds ready-made view animations. popIn grows a view from the given fraction of its size to
 * full size over ms milliseconds; for example, 0.5 starts it at half size.
 */
package com.obbevel.common.anim;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Small stock animations.
 */
public class AnimationFactory {

	/** Scales from fromScale to full size about the centre. */
	public static Animation popIn(int ms, float fromScale) {
		ScaleAnimation anim = new ScaleAnimation(fromScale, 1, fromScale, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(ms);
		return anim;
	}
}
