/*
 * Base for the board's squares: an ImageView that knows its engine and its row and column. These
 * are set once in the constructor, which is why GameEngine makes a new cell to move one. isEmpty
 * and isLocked answer false unless a subclass overrides them.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obbevel.common.GameEngine;

/**
 * One square of the board, at a fixed row and column.
 */
public abstract class Cell extends ImageView {

	protected GameEngine engine;

	private int row;

	private int col;

	public Cell(Context context, GameEngine engine, int row, int col) {
		super(context);
		this.engine = engine;
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean isLocked() {
		return false;
	}

	public void setImage(Drawable image) {
		setImageDrawable(image);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Square, so the grid rows fill the board.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
