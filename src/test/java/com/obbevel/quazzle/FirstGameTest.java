/*
 * Robolectric tests that play Quazzle through its UI: the first-launch tutorial, game over, the
 * menu, sound and music, and the status text. start installs a media shadow that records every
 * MediaPlayer, seeds played count, best score and the welcome flag, and either sets up a fresh
 * game or restores a Bundle with score 50, 3 cleared rows, a chosen figure and optionally a nearly
 * full 8 x 7 board. tap turns a board cell into a touch point on the grid, and find, in and dialog
 * locate views and dialogs by exact text.
 */
package com.obbevel.quazzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.*;

import android.app.Dialog;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.obbevel.common.sound.*;
import com.obbevel.common.ui.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FirstGameTest {
	List<MediaPlayer> mp = new ArrayList<>();
	Quazzle q;
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	ActivityController<Quazzle> start(int played, int best, int figure, boolean full) {
		// Every media item reports a duration of 2^30 ms, so looping music never ends during a
		// test.
		setMediaInfoProvider(d -> new MediaInfo(1 << 30, 0));
		setCreateListener((p, s) -> mp.add(p));
		RuntimeEnvironment.getApplication().getSharedPreferences("quazzle", 0).edit()
				.putInt("played_count", played).putInt("best_score", best)
				.putBoolean("welcome_shown", played > 0).commit();
		// MusicPlayer is a singleton, so it is stopped before and after each test.
		MusicPlayer.getInstance().stop();
		var b = new Bundle();
		b.putInt("score", 50);
		b.putInt("rows", 3);
		b.putInt("currentFigure", figure);
		for (int i = 0; i < 56; i++)
			b.putBoolean(i / 7 + "x" + i % 7, full && i % 7 > 0);
		var c = Robolectric.buildActivity(Quazzle.class);
		// A negative figure means a fresh setup with no saved state.
		q = (c = figure < 0 ? c.setup() : c.setup(b)).get();
		// Two seconds of idling runs posted start-up work such as dialogs and music.
		idle(2000);
		return c;
	}
	@org.junit.After
	public void stop() {
		MusicPlayer.getInstance().stop();
	}
	GridView grid() {
		// The board grid is taken as child 2 of boardLayout.
		return (GridView) q.boardLayout.getChildAt(2);
	}
	Cell cell(int r, int c) {
		// The adapter lists cells row by row, seven per row.
		return (Cell) grid().getAdapter().getItem(r * 7 + c);
	}
	void tap(int r, int c) {
		// The inset is 10 px per 720 px of screen width; each cell is a seventh of the grid width
		// left after both insets, and the touch lands at its centre. On a 720 px screen with a 700
		// px grid, in is 10 and s is 680 / 7, about 97.1.
		int in = q.getResources().getDisplayMetrics().widthPixels * 10 / 720;
		float s = (grid().getWidth() - 2f * in) / 7;
		// Only an ACTION_DOWN (action 0) is sent.
		grid().dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, in + (c + .5f) * s, in + (r + .5f) * s, 0));
	}
	View find(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
			return v;
		View f = null;
		for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			f = find(((ViewGroup) v).getChildAt(i), s);
		return f;
	}
	View in(Dialog d, String s) {
		return find(d.getWindow().getDecorView(), s);
	}
	Dialog dialog(String s) {
		Dialog f = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			f = d.isShowing() && in(d, s) != null ? d : f;
		return f;
	}
	int image(View v) {
		// Identifies a view's background by the resource id it was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
	boolean music() {
		// Checks only the most recently created player.
		var p = mp.get(mp.size() - 1);
		return shadowOf(p).getState() == State.STARTED && p.isLooping();
	}
	@Test
	public void firstLaunchTutorial() {
		start(0, 0, -1, false);
		var w = dialog("Welcome!");
		assertNotNull(in(w, q.getString(R.string.help_content)));
		in(w, "OK").performClick();
		tap(0, 0);
		// Tapping (0, 0), outside the tutorial targets, neither animates nor selects the cell.
		assertNull(cell(0, 0).getAnimation());
		assertTrue(q.selection.isEmpty());
		// Each target cell must be animated as a hint before it is tapped; tapping all targets
		// clears one row.
		for (var t : Quazzle.targetLayouts)
			for (var p : t) {
				assertNotNull(cell(p.getRow(), p.getCol()).getAnimation());
				tap(p.getRow(), p.getCol());
			}
		idle(400);
		assertEquals(1, q.rowsCleared);
		// After the clear, row 5 has only its last cell filled.
		for (int c = 0; c < 7; c++)
			assertEquals(c == 6, cell(5, c) instanceof FilledCell);
		// A second launch skips the welcome, and START and COMPLETE each appear once in the
		// Tracker log.
		Robolectric.buildActivity(Quazzle.class).setup();
		idle(2000);
		assertNull(dialog("Welcome!"));
		for (String s : List.of("START", "COMPLETE"))
			assertEquals(1, ShadowLog.getLogsForTag("Tracker").stream().filter(l -> l.msg.contains(s)).count());
	}
	@Test
	public void gameOver() {
		start(1, 0, 2, true);
		// The restored board leaves no room, so the launch vibrates 40 ms and stops the music.
		assertEquals(40, shadowOf(q.getSystemService(Vibrator.class)).getMilliseconds());
		assertFalse(music());
		var d = dialog("No more moves!");
		for (String s : List.of("Score: 50", "Best: 50", "Rows: 3"))
			assertNotNull(in(d, s));
		// The score 50 beats the best of 0 and becomes the new best, and the played count rises
		// from 1 to 2.
		assertEquals(50, q.settings.getBestScore());
		assertEquals(2, q.settings.getPlayedCount());
		// An Ad dialog shown along with game over is dismissed first; after New game another Ad
		// dialog appears and the board is back to level cells.
		dialog("Ad").dismiss();
		idle(100);
		in(d, "New game").performClick();
		idle(100);
		assertFalse(d.isShowing());
		assertNotNull(dialog("Ad"));
		assertTrue(cell(0, 1) instanceof LevelCell);
	}
	@Test
	public void onlyHigherScoreBecomesBest() {
		// A stored best of 60 is kept against the score of 50.
		assertEquals(60, start(1, 60, 2, true).get().settings.getBestScore());
		assertNotNull(dialog("Best: 60"));
	}
	@Test
	public void menu() {
		start(1, 0, -1, false);
		// The menu button starts with the b_menu_ad image and switches to b_menu once clicked; a
		// later launch keeps b_menu.
		assertEquals(R.drawable.b_menu_ad, image(q.menuImage));
		q.menuImage.performClick();
		assertEquals(R.drawable.b_menu, image(q.menuImage));
		var m = new RoboMenu(q);
		q.onCreateOptionsMenu(m);
		assertEquals("New game Help", m.getItem(0).getTitle() + " " + m.getItem(1).getTitle());
		View g = grid();
		shadowOf(q).clickMenuItem(m.getItem(0).getItemId());
		// New game builds a new grid view.
		assertNotSame(g, grid());
		shadowOf(q).clickMenuItem(m.getItem(1).getItemId());
		assertNotNull(dialog(q.getString(R.string.help_content)));
		assertEquals(R.drawable.b_menu, image(start(1, 0, -1, false).get().menuImage));
	}
	@Test
	public void soundAndMusic() {
		var c = start(1, 0, 1, false);
		assertTrue(music());
		// Figure 1 is the line; tapping four cells of row 0 places it, filling (0, 3) and playing
		// the place sound.
		for (int i = 0; i < 4; i++)
			tap(0, i);
		assertTrue(cell(0, 3) instanceof FilledCell);
		// SoundPlayer's SoundPool is private, so it is read by reflection.
		SoundPool p = ReflectionHelpers.getField(SoundPlayer.getInstance(), "pool");
		assertTrue(shadowOf(p).wasResourcePlayed(R.raw.place));
		// Pausing stops the looping music and resuming starts it again.
		c.pause();
		assertFalse(music());
		c.resume();
		assertTrue(music());
	}
	@Test
	@Config(qualifiers = "w360dp-h740dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void statusShowsScoreAndBestWhole() {
		// A best of 99999 gives the widest status text; on a 360 dp screen with native graphics it
		// must wrap to exactly two lines, keep "Best: 99999" whole on the second and fit within
		// the padded height.
		start(1, 99999, 1, false);
		var t = (TextView) find(q.getWindow().getDecorView(), "50\nBest: 99999");
		var l = t.getLayout();
		assertEquals(2, l.getLineCount());
		assertEquals("Best: 99999", t.getText().subSequence(l.getLineStart(1), l.getLineEnd(1)));
		assertTrue(l.getHeight() <= t.getHeight() - t.getPaddingTop() - t.getPaddingBottom());
	}
}
