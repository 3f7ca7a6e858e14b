/*
 * Describes a placeable shape by its base cells and derives every distinct rotation and mirror
 * image from them. getForms builds the orientations once and caches them in forms; isValidShape
 * slides each form across a board of the given size to test whether the selected cells fit one
 * placement. The static helpers map the three concrete figures to ids 0..2 and pick a random
 * figure of a given size among them.
 */
package com.obbevel.quazzle.figures;

import com.obbevel.common.ui.ImageType;

import java.util.Vector;

/**
 * A shape of cells that the player places on the board.
 */
public abstract class Figure {

	/**
	 * Null until the first getForms call, then the cached orientation list.
	 */
	private Vector<Vector<Position>> forms = null;

	/**
	 * The base shape, as {row, col} pairs.
	 */
	protected abstract int[][] getShape();

	public abstract int getCellImage();

	public abstract int getPreviewImage();

	/**
	 * The mirrored preview, or -1 when the figure has none (and so is not mirrored).
	 */
	public int getFlippedImage() {
		return -1;
	}

	public int getSize() {
		return getShape().length;
	}

	public ImageType getCellType() {
		return ImageType.FILLED;
	}

	/**
	 * Every distinct orientation, each moved to row 0 / col 0. The first is the base shape.
	 */
	public Vector<Vector<Position>> getForms() {
		if (forms == null) {
			forms = new Vector<Vector<Position>>();
			// Only figures that return a flipped image are mirrored; the mirror negates each
			// column before turning.
			int sides = getFlippedImage() != -1 ? 2 : 1;
			for (int side = 0; side < sides; side++) {
				for (int turn = 0; turn < 4; turn++) {
					Vector<Position> form = new Vector<Position>();
					for (int[] cell : getShape()) {
						int row = cell[0];
						int col = side == 0 ? cell[1] : -cell[1];
						// Each quarter turn maps (row, col) to (col, -row); the square's cell {2,
						// 0} becomes (0, -2) after one turn.
						for (int t = 0; t < turn; t++) {
							int old = row;
							row = col;
							col = -old;
						}
						form.add(new Position(row, col));
					}
					// Coordinates can be negative at this point; addForm shifts them to start at 0
					// and drops repeats.
					addForm(form);
				}
			}
		}
		return forms;
	}

	private void addForm(Vector<Position> form) {
		int minRow = Integer.MAX_VALUE;
		int minCol = Integer.MAX_VALUE;
		for (Position p : form) {
			minRow = Math.min(minRow, p.getRow());
			minCol = Math.min(minCol, p.getCol());
		}
		Vector<Position> moved = new Vector<Position>();
		for (Position p : form) {
			// Subtracting the minima puts the topmost cell in row 0 and the leftmost in column 0,
			// so equal shapes get equal coordinates.
			moved.add(new Position(p.getRow() - minRow, p.getCol() - minCol));
		}
		for (Vector<Position> known : forms) {
			// All forms have the same cell count, so finding every new cell in a known form means
			// the same shape: StaticFigure's four turns collapse to one form and LineFigure's to
			// two.
			if (containsAll(known, moved)) {
				return;
			}
		}
		forms.add(moved);
	}

	private static boolean containsAll(Vector<Position> cells, Vector<Position> wanted) {
		// An empty wanted list yields true.
		for (Position w : wanted) {
			boolean found = false;
			for (Position p : cells) {
				if (p.matches(w)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when some form, placed wholly on the board, covers every selected cell.
	 */
	public boolean isValidShape(Vector<Position> selection, int columns, int rows) {
		for (Vector<Position> form : getForms()) {
			// height and width form the bounding box, one past the largest row and column.
			int height = 0;
			int width = 0;
			for (Position p : form) {
				height = Math.max(height, p.getRow() + 1);
				width = Math.max(width, p.getCol() + 1);
			}
			// Tries every offset that keeps the whole form on the board: a vertical line of height
			// 4 on 8 rows tries r = 0..4.
			for (int r = 0; r + height <= rows; r++) {
				for (int c = 0; c + width <= columns; c++) {
					Vector<Position> placed = new Vector<Position>();
					for (Position p : form) {
						placed.add(new Position(p.getRow() + r, p.getCol() + c));
					}
					// The selection need only be a subset of a placement, so a partial selection
					// passes, and an empty one passes whenever any form fits.
					if (containsAll(placed, selection)) {
						return true;
					}
				}
			}
		}
		// Also returned when the board is too small for every form.
		return false;
	}

	/**
	 * A random figure of the given size.
	 */
	public static Figure random(int size) {
		Vector<Figure> figures = new Vector<Figure>();
		// Only ids 0..2 are tried; a size no figure has leaves the list empty and get(0) below
		// throws.
		for (int id = 0; id < 3; id++) {
			Figure f = fromId(id);
			if (f.getSize() == size) {
				figures.add(f);
			}
		}
		// Math.random() stays below 1, so the index is 0..size-1; all three figures have 4 cells,
		// so random(4) picks each with one third chance.
		return figures.get((int) (Math.random() * figures.size()));
	}

	public static int toId(Figure figure) {
		if (figure instanceof SquareFigure) {
			return 0;
		}
		if (figure instanceof LineFigure) {
			return 1;
		}
		// Any figure other than the square and the line maps to 2.
		return 2;
	}

	public static Figure fromId(int id) {
		if (id == 0) {
			return new SquareFigure();
		}
		if (id == 1) {
			return new LineFigure();
		}
		// Every id other than 0 and 1 yields a StaticFigure.
		return new StaticFigure();
	}
}
