/*
 * Shows a board cell occupied by a placed figure; its FILLED image comes from the hosting context,
 * which must be a GameHost or the cast throws ClassCastException.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.GameEngine;
import com.obbevel.common.GameHost;

/**
 * A cell taken by a figure.
 */
public class FilledCell extends Cell {

	public FilledCell(Context context, GameEngine engine, int row, int col) {
		super(context, engine, row, col);
		setImage(((GameHost) context).getImage(ImageType.FILLED));
	}
}
