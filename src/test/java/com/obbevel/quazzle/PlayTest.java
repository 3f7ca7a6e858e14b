/*
 * Plays Quazzle through touch events under Robolectric and checks the board, score, previews and
 * texts that result. start seeds shared preferences and a saved-state Bundle and builds the
 * activity from them. idle advances the looper and refreshes q and grid, which every other helper
 * reads, so it must follow start and any recreate. at, touch and drag turn row*10+col cell numbers
 * into pixel touches, and cell, res and find read results back. The last three tests call figure,
 * bonus and engine methods directly.
 */
package com.obbevel.quazzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.*;
import android.view.animation.*;
import android.widget.*;

import com.obbevel.common.GameEngine;
import com.obbevel.common.ui.*;
import com.obbevel.quazzle.figures.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	ActivityController<Quazzle> ac;
	Quazzle q;
	GridView grid;

	// Set up from the saved state Quazzle reads; cells as row*10+col.
	void start(int played, int cur, int next, int rows, int... filled) {
		// commit writes at once, so the activity sees these values when it starts;
		// savedStateSurvivesRecreate shows that a played_count of 0 makes the game ignore the
		// Bundle.
		RuntimeEnvironment.getApplication().getSharedPreferences("quazzle", 0).edit()
				.putInt("played_count", played).putInt("best_score", 50).commit();
		Bundle b = new Bundle();
		b.putInt("score", 9);
		b.putInt("currentFigure", cur);
		b.putInt("nextFigure", next);
		b.putInt("rows", rows);
		// The key is row, "x", column, so 72 becomes "7x2".
		for (int f : filled) b.putBoolean(f / 10 + "x" + f % 10, true);
		ac = Robolectric.buildActivity(Quazzle.class).setup(b);
		idle(0);
	}

	void idle(int ms) {
		// Read again on each call because ac.recreate() replaces the activity.
		q = ac.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		grid = (GridView) q.boardLayout.getChildAt(2);
	}

	float at(int i) {
		int in = q.getResources().getDisplayMetrics().widthPixels * 10 / 720;
		// The inset is 10 px per 720 px of screen width, truncated by integer division, and the
		// rest of the grid is split into 7 equal steps. The same formula serves x and y, so rows
		// are taken to have the column pitch. With a 720 px screen and grid: inset 10, step 100,
		// at(0) = 60, at(6) = 660.
		return in + (i + .5f) * (grid.getWidth() - 2 * in) / 7;
	}

	boolean touch(int action, float x, float y) {
		// Actions are MotionEvent codes (0 = DOWN, 2 = MOVE), and both times are 0. The result
		// tells whether the grid consumed the event.
		return grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// Touch down, then drag.
	void drag(int... cells) {
		// No UP is ever sent, and the asserts right after a drag show that the game acts on the
		// moves alone.
		for (int i = 0; i < cells.length; i++) touch(i == 0 ? 0 : 2, at(cells[i] % 10), at(cells[i] / 10));
	}

	Cell cell(int rc) {
		// Maps to the adapter index for 7 columns, so 71 gives 7*7+1 = 50; this holds only for
		// columns 0 to 6.
		return (Cell) q.boardAdapter.getItem(rc / 10 * 7 + rc % 10);
	}

	int res(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	View find(View v, String text) {
		// Depth-first, in child order: returns the first TextView whose text matches exactly, or
		// null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	View find(String text) {
		return find(q.getWindow().getDecorView(), text);
	}

	@Test
	public void placeFigure() throws Exception {
		start(1, 1, 2, 0);
		// board is reached only through reflection. The cell at (6,6) is replaced with a level-1
		// cell that has no engine.
		java.lang.reflect.Field f = Quazzle.class.getDeclaredField("board");
		f.setAccessible(true);
		((Board) f.get(q)).setCell(6, 6, new LevelCell(q, null, 6, 6, 1));
		drag(70, 71);
		assertEquals(R.drawable.line_cell, res(cell(71)));
		// A new touch-down elsewhere drops the earlier selection, so 70 is back to level0.
		drag(63);
		assertEquals(R.drawable.level0, res(cell(70)));
		assertEquals(R.drawable.line_cell, res(cell(63)));
		// 63 to 66 form a row of four. Placing it fills 64, lowers the level-1 cell at 66 to 0,
		// and raises the score from 9 to 14 with a +5 popup.
		drag(64, 65, 66);
		assertTrue(cell(64) instanceof FilledCell);
		assertEquals(0, ((LevelCell) cell(66)).getLevel());
		assertNotNull(find("+5"));
		assertNotNull(find("14\nBest: 50"));
		assertTrue(q.currentFigure instanceof StaticFigure);
		assertEquals(R.drawable.static_preview, res(q.currentImage));
		assertEquals(q.nextFigure.getPreviewImage(), res(q.nextImage));
	}

	@Test
	public void deselect() {
		start(1, 1, 2, 0);
		drag(70);
		drag(70);
		assertEquals(R.drawable.level0, res(cell(70)));
		assertTrue(q.selection.isEmpty());
	}

	@Test
	public void fullRowsDropAndRefill() {
		// Row 7 holds 70 to 72 and row 6 holds 60. With 63 rows already cleared, the drag over 73
		// to 76 completes row 7 and brings the count to 64.
		start(1, 1, 2, 63, 70, 71, 72, 60);
		drag(73, 74, 75, 76);
		assertNotNull(find("+10"));
		assertNotNull(find("23\nBest: 50"));
		assertEquals(1, ((ViewFlipper) find("Rows: 64").getParent()).getDisplayedChild());
		assertTrue(cell(76).getAnimation() instanceof AlphaAnimation);
		idle(300);
		assertTrue(cell(70) instanceof FilledCell);
		assertTrue(cell(71) instanceof LevelCell);
		// After the fade and drop, the refilled top row must hold only levels 0 and 2, with at
		// most one 2, since randomBonus(64) is bounded by (64-8)/8%7+1 = 1.
		int bonus = 0;
		for (int c = 0; c < 7; c++) {
			int level = ((LevelCell) cell(c)).getLevel();
			assertTrue(level == 0 || level == 2);
			bonus += level / 2;
		}
		assertTrue(bonus <= 1);
	}

	@Test
	public void turningPreview() {
		start(1, 2, 0, 0);
		q.currentImage.performClick();
		idle(4000);
		assertEquals(0, q.rotation);
		drag(60, 61, 70, 71);
		idle(3000);
		assertEquals(90, q.rotation);
		idle(12000);
		assertEquals(R.drawable.square_flipped, res(q.currentImage));
		q.currentImage.performClick();
		idle(3000);
		assertEquals(0, q.rotation);
		q.currentImage.performClick();
		idle(0);
		int turned = q.rotation;
		// Once the activity is destroyed, the rotation must stay where it was.
		ac.pause().stop().destroy();
		idle(3000);
		assertEquals(turned, q.rotation);
	}

	@Test
	public void nextFrameFlipsToRows() {
		start(1, 1, 2, 3);
		((View) q.nextImage.getParent().getParent()).performClick();
		assertEquals(1, ((ViewFlipper) find("Rows: 3").getParent()).getDisplayedChild());
	}

	@Test
	public void savedStateSurvivesRecreate() {
		start(1, 1, 2, 5);
		drag(70, 71, 72, 73);
		Class<?> next = q.nextFigure.getClass();
		ac.recreate();
		idle(0);
		assertNotNull(find("13\nBest: 50"));
		assertEquals(5, q.rowsCleared);
		assertTrue(q.currentFigure instanceof StaticFigure);
		assertEquals(next, q.nextFigure.getClass());
		assertTrue(cell(73) instanceof FilledCell);
		assertFalse(cell(74) instanceof FilledCell);
		start(0, 1, 2, 5, 70);
		assertEquals(0, q.rowsCleared);
		assertFalse(cell(70) instanceof FilledCell);
	}

	@Test
	public void touchOutsideCellsSelectsNothing() {
		start(1, 1, 2, 0);
		// These touches land left of the inset, one column past the last, and one row past the
		// eighth; none may be consumed.
		assertFalse(touch(0, 1, at(7)));
		assertFalse(touch(0, at(7), at(0)));
		assertFalse(touch(0, at(0), at(8)));
		assertTrue(q.selection.isEmpty());
	}

	Vector<Position> p(int... rc) {
		Vector<Position> v = new Vector<>();
		for (int x : rc) v.add(new Position(x / 10, x % 10));
		return v;
	}

	@Test
	public void figureFormsAndShapes() {
		Figure sq = new SquareFigure(), line = new LineFigure();
		assertEquals(8, sq.getForms().size());
		assertEquals(2, line.getForms().size());
		assertEquals(1, new StaticFigure().getForms().size());
		assertTrue(sq.isValidShape(p(50, 51, 60, 70), 7, 8));
		assertTrue(sq.isValidShape(p(5, 6, 16, 26), 7, 8));
		assertFalse(sq.isValidShape(p(0, 1, 11, 12), 7, 8));
		assertFalse(line.isValidShape(p(50, 51, 60), 7, 8));
		assertTrue(line.isValidShape(p(66, 76), 7, 8));
		assertFalse(line.isValidShape(p(0, 10, 20), 3, 3));
		assertFalse(line.isValidShape(p(0, 1, 2), 3, 3));
	}

	@Test
	public void bonusAndStageBounds() {
		int max = 0;
		// The bonus bound is 0 below r = 8, then cycles 1 to 7 every 56 rows: r = 16 gives 2, r =
		// 63 gives 7, and r = 64 gives 1 again.
		for (int r = 0; r < 700; r++) {
			int b = Quazzle.randomBonus(r), s = Quazzle.figureStage(r);
			assertTrue(b >= 0 && b <= (r < 8 ? 0 : (r - 8) / 8 % 7 + 1));
			assertTrue(s >= 1 && s <= 4);
			// randomBonus is random, so 700 draws at r = 8, whose bound is 1, must return 1 at
			// least once.
			max = Math.max(max, Quazzle.randomBonus(8));
		}
		assertEquals(1, max);
		// The stage steps from 1 to 2 at 64 rows and wraps from 4 back to 1 at 232.
		assertEquals(1, Quazzle.figureStage(63));
		assertEquals(2, Quazzle.figureStage(64));
		assertEquals(4, Quazzle.figureStage(231));
		assertEquals(1, Quazzle.figureStage(232));
	}

	@Test
	public void dropRowsMovesAndRefills() {
		start(1, 1, 2, 0);
		GameEngine e = new GameEngine(q);
		Board b = new Board(8, 7);
		b.setCell(6, 0, new FilledCell(q, e, 6, 0));
		b.setCell(7, 1, new FilledCell(q, e, 7, 1));
		b.setCell(0, 2, new LevelCell(q, e, 0, 2, 3));
		e.setBoard(b);
		// Rows 5 and 7 are removed. Row 6 falls one row to 7 and row 0 falls two rows to 2, so the
		// two top rows (14 cells) need refilling.
		e.dropRows(new Vector<>(List.of(5, 7)), 3, 2);
		assertTrue(b.getCell(7, 0) instanceof FilledCell);
		assertEquals(7, b.getCell(7, 0).getRow());
		assertTrue(b.getCell(7, 1) instanceof LevelCell);
		assertEquals(3, ((LevelCell) b.getCell(2, 2)).getLevel());
		int bonus = 0;
		// With arguments 3 and 2, exactly three of those 14 new cells are expected at level 2.
		for (int i = 0; i < 14; i++) {
			int level = ((LevelCell) b.getCell(i / 7, i % 7)).getLevel();
			assertTrue(level == 0 || level == 2);
			bonus += level / 2;
		}
		assertEquals(3, bonus);
	}
}
