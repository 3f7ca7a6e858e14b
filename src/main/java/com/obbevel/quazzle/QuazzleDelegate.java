/*
 * Maps the library's Sound and ImageType keys to this game's raw and drawable resource ids,
 * loading drawables through the Quazzle activity's resources.
 */
package com.obbevel.quazzle;

import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.Sound;
import com.obbevel.common.ui.ImageType;

/**
 * Maps the library's sounds and cell images to this game's resources.
 */
public class QuazzleDelegate {

	private Quazzle activity;

	public QuazzleDelegate(Quazzle activity) {
		this.activity = activity;
	}

	public int getSoundResource(Sound item) {
		switch (item) {
		case TAP:
			return R.raw.tap;
		// Every sound other than TAP plays the place sound.
		default:
			return R.raw.place;
		}
	}

	public Drawable getImage(ImageType id) {
		int res;
		switch (id) {
		case LEVEL0:
			res = R.drawable.level0;
			break;
		case LEVEL1:
			res = R.drawable.level1;
			break;
		case LEVEL2:
			res = R.drawable.level2;
			break;
		case LEVEL3:
			res = R.drawable.level3;
			break;
		case LEVEL4:
			res = R.drawable.level4;
			break;
		// FILLED reaches this branch through default, as would any key not listed above.
		default:
			res = R.drawable.filled;
		}
		// A new Drawable is loaded on each call.
		return activity.getResources().getDrawable(res);
	}
}
