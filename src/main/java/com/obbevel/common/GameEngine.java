/*
 * Holds one game's board, score and busy flag, and moves cells down after rows are cleared.
 * setBoard must run before dropRows, because both use the board and make cells through the host's
 * context. After a drop, the host is told to redraw and then to check the board, in that order.
 */
package com.obbevel.common;

import android.content.Context;

import com.obbevel.common.ui.BlockedCell;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.FilledCell;
import com.obbevel.common.ui.LevelCell;

import java.util.Collections;
import java.util.Vector;

/**
 * Keeps the board, the score and the busy flag of one game.
 */
public class GameEngine {

	private GameHost host;

	private Board board;

	private int score = 0;

	private boolean busy = false;

	private int mode = 0;

	/**
	 * Runs in a field initializer of the activity, before onCreate, so it only keeps the host.
	 */
	public GameEngine(GameHost host) {
		this.host = host;
	}

	/**
	 * Keeps the board and fills every empty place with a level-0 cell.
	 */
	public void setBoard(Board board) {
		this.board = board;
		for (int r = 0; r < board.getRows(); r++) {
			for (int c = 0; c < board.getColumns(); c++) {
				if (board.getCell(r, c) == null) {
					board.setCell(r, c, new LevelCell(host.getContext(), this, r, c, 0));
				}
			}
		}
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void addScore(int points) {
		score += points;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Removes the cleared rows, moves the rows above them down and fills the rows opened at the
	 * top with level-0 cells, of which bonus random ones get level stage.
	 */
	public void dropRows(Vector<Integer> rows, int bonus, int stage) {
		Context context = host.getContext();
		int target = board.getRows() - 1;
		// Walking from the bottom up keeps target at or below r, so no row is written over before
		// it is read. Example with 4 rows and rows = {2}: row 3 stays, row 2 is skipped, row 1
		// moves to 2 and row 0 moves to 1. Target then ends at 0, so only row 0 is new. Row
		// numbers outside the board never match; with none given, target ends at -1 and nothing is
		// new.
		for (int r = board.getRows() - 1; r >= 0; r--) {
			if (rows.contains(r)) {
				continue;
			}
			if (target != r) {
				for (int c = 0; c < board.getColumns(); c++) {
					board.setCell(target, c, moveCell(context, board.getCell(r, c), target, c));
				}
			}
			target--;
		}
		// Rows 0..target are new.
		Vector<Integer> places = new Vector<Integer>();
		for (int r = 0; r <= target; r++) {
			for (int c = 0; c < board.getColumns(); c++) {
				board.setCell(r, c, new LevelCell(context, this, r, c, 0));
				// Places are numbered row by row, and the division and remainder below turn them
				// back into row and column.
				places.add(r * board.getColumns() + c);
			}
		}
		Collections.shuffle(places);
		// A bonus larger than the new area stops at the number of places.
		for (int i = 0; i < bonus && i < places.size(); i++) {
			int r = places.get(i) / board.getColumns();
			int c = places.get(i) % board.getColumns();
			board.setCell(r, c, new LevelCell(context, this, r, c, stage));
		}
		host.refreshBoard();
		host.checkBoard(false);
	}

	/**
	 * A cell's place is fixed, so a moved cell is made anew with the same kind.
	 */
	private Cell moveCell(Context context, Cell cell, int row, int col) {
		if (cell instanceof LevelCell) {
			return new LevelCell(context, this, row, col, ((LevelCell) cell).getLevel());
		}
		// BlockedCell extends FilledCell, so it must be tested before the fallback below; any
		// other kind, or a null, becomes a FilledCell.
		if (cell instanceof BlockedCell) {
			return new BlockedCell(context, this, row, col);
		}
		return new FilledCell(context, this, row, col);
	}
}
