/*
 * Stores cells in a rows-by-columns array, row first. Places start null until GameEngine.setBoard
 * fills them, and isFree asks the cell itself, so a cell must be in place. Only the array's own
 * bounds check the indices.
 */
package com.obbevel.common.ui;

/**
 * The grid of cells.
 */
public class Board {

	private int rows;

	private int columns;

	private Cell[][] cells;

	public Board(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		this.cells = new Cell[rows][columns];
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public Cell getCell(int row, int col) {
		return cells[row][col];
	}

	public void setCell(int row, int col, Cell cell) {
		cells[row][col] = cell;
	}

	public boolean isFree(int row, int col) {
		return cells[row][col].isEmpty();
	}
}
