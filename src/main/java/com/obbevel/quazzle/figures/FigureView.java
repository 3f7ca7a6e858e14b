/*
 * A RelativeLayout holding one figure's preview cells that also carries the figure width its
 * creator passed, read back through getFigureWidth.
 */
package com.obbevel.quazzle.figures;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A layout that holds the preview cells of one figure.
 */
public class FigureView extends RelativeLayout {

	private int figureWidth;

	public FigureView(Context context, int figureWidth) {
		super(context);
		this.figureWidth = figureWidth;
	}

	public int getFigureWidth() {
		return figureWidth;
	}
}
