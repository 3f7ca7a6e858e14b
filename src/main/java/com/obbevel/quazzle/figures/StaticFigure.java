/*
 * The 2 x 2 block; every quarter turn shifts back onto the same four cells, so getForms keeps one
 * form, and it is never mirrored.
 */
package com.obbevel.quazzle.figures;

import com.obbevel.quazzle.R;

/**
 * The 2 x 2 block, the same however it turns.
 */
public class StaticFigure extends Figure {

	private static final int[][] SHAPE = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 } };

	@Override
	protected int[][] getShape() {
		return SHAPE;
	}

	@Override
	public int getCellImage() {
		return R.drawable.static_cell;
	}

	@Override
	public int getPreviewImage() {
		return R.drawable.static_preview;
	}
}
