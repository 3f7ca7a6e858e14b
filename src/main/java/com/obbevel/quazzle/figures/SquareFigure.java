/*
 * The L-shaped four-cell figure: two cells in row 0 with a column going down from the left one.
 * Because getFlippedImage returns an image, Figure also mirrors it, giving eight distinct forms.
 */
package com.obbevel.quazzle.figures;

import com.obbevel.quazzle.R;

/**
 * The L-shaped carpenter's square; it has a mirrored image.
 */
public class SquareFigure extends Figure {

	private static final int[][] SHAPE = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 2, 0 } };

	@Override
	protected int[][] getShape() {
		return SHAPE;
	}

	@Override
	public int getCellImage() {
		return R.drawable.square_cell;
	}

	@Override
	public int getPreviewImage() {
		return R.drawable.square_preview;
	}

	@Override
	public int getFlippedImage() {
		return R.drawable.square_flipped;
	}
}
