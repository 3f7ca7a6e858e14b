/*
 * A tintable cell for a figure preview; it shows whichever ImageType the caller passes, fetched
 * from the GameHost context.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.GameEngine;
import com.obbevel.common.GameHost;

/**
 * A cell of a figure preview, showing the given image.
 */
public class PreviewCell extends TintableCell {

	public PreviewCell(Context context, GameEngine engine, int row, int col, ImageType type) {
		super(context, engine, row, col);
		setImage(((GameHost) context).getImage(type));
	}
}
