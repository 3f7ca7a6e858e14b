/*
 * The straight four-cell figure; it has no flipped image, so Figure only turns it, giving one
 * horizontal and one vertical form.
 */
package com.obbevel.quazzle.figures;

import com.obbevel.quazzle.R;

/**
 * Four cells in a row.
 */
public class LineFigure extends Figure {

	private static final int[][] SHAPE = { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 } };

	@Override
	protected int[][] getShape() {
		return SHAPE;
	}

	@Override
	public int getCellImage() {
		return R.drawable.line_cell;
	}

	@Override
	public int getPreviewImage() {
		return R.drawable.line_preview;
	}
}
