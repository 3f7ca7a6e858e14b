/*
 * A board coordinate that is never changed after construction; matches compares row and column
 * values, since equals is not overridden here.
 */
package com.obbevel.quazzle.figures;

/**
 * A row and column on the board.
 */
public class Position {

	private int row;

	private int col;

	public Position(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public boolean matches(Position p) {
		return row == p.getRow() && col == p.getCol();
	}
}
