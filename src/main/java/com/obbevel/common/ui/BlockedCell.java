/*
 * A kind of FilledCell with no behaviour of its own; GameEngine tells it apart by its type when it
 * moves cells.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.GameEngine;

/**
 * A cell no figure may take.
 */
public class BlockedCell extends FilledCell {

	public BlockedCell(Context context, GameEngine engine, int row, int col) {
		super(context, engine, row, col);
	}
}
