/*
 * An open board cell that keeps its level and shows the matching LEVEL image from the GameHost
 * context; unlike other cells it always reports itself empty.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.GameEngine;
import com.obbevel.common.GameHost;

/**
 * An open cell with a level 0..4; a figure may cover it.
 */
public class LevelCell extends TintableCell {

	private int level;

	public LevelCell(Context context, GameEngine engine, int row, int col, int level) {
		super(context, engine, row, col);
		this.level = level;
		setImage(getLevelImage());
	}

	public int getLevel() {
		return level;
	}

	public Drawable getLevelImage() {
		// The level indexes values() directly, so level 3 picks values()[3], which is LEVEL3.
		return ((GameHost) getContext()).getImage(ImageType.values()[level]);
	}

	@Override
	public boolean isEmpty() {
		return true;
	}
}
