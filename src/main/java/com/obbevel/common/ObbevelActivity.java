/*
 * Abstract base for the game activities. It holds the settings, ads and shared display values,
 * runs a two-item options menu, plays the subclass's music while resumed, and maps touches on the
 * grid to cells. Subclasses must call initResources before getTypeface is used, and must set
 * settings before showMenuBadge or onGameStarted, which both read it. onPause stops the music
 * first and then calls the game's onPauseGame hook.
 */
package com.obbevel.common;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obbevel.common.ads.AdManager;
import com.obbevel.common.ads.UpdateChecker;
import com.obbevel.common.dialogs.InfoDialog;
import com.obbevel.common.extras.ExtraPanel;
import com.obbevel.common.gameover.GameOverDialog;
import com.obbevel.common.settings.Settings;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.ui.Board;

/**
 * Base activity of the games: shared resources, options menu, music and touch helpers.
 */
public abstract class ObbevelActivity extends Activity implements GameHost {

	/**
	 * Static, so the value is shared by every activity in the process.
	 */
	public static boolean noAds = false;
	public static boolean dialogShown = false;

	public Settings settings;
	public AdManager ads;

	protected GameOverDialog gameOverDialog;
	protected DisplayMetrics displayMetrics;
	protected Typeface typeface;
	protected boolean welcomeDisabled = false;
	protected int gridInset = 0;

	private UpdateChecker updateChecker = null;

	protected abstract int getRowsDescriptionResource();

	protected abstract int getMusicResource();

	protected void initResources() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		typeface = Typeface.DEFAULT_BOLD;
	}

	@Override
	public Typeface getTypeface() {
		return typeface;
	}

	protected void saveBaseState(Bundle b) {
		super.onSaveInstanceState(b);
	}

	/**
	 * Called at the end of every new game. The first call resets the check, so each launch checks
	 * once.
	 */
	protected void onGameStarted() {
		if (updateChecker == null) {
			updateChecker = new UpdateChecker(settings, this);
			updateChecker.resetUpdateCheck();
		}
		updateChecker.checkForUpdate();
	}

	public boolean showMenuBadge() {
		return !noAds && !settings.isAdFree();
	}

	public float fitButtonTextSize(Button button) {
		return getButtonTextSize(button);
	}

	/**
	 * The largest text size (sp) at which the label fits into the button's layout params, minus
	 * padding. Text width and height grow linearly with the size.
	 */
	public float getButtonTextSize(Button button) {
		// The layout params must hold pixel sizes, because MATCH_PARENT and WRAP_CONTENT are
		// negative constants and would give a negative room. Example: a label that measures 400 px
		// wide at size 100, with 200 px of room, gives 50 px. With a scaled density of 2 the
		// result is 25 sp, unless the height ratio gives less.
		ViewGroup.LayoutParams lp = button.getLayoutParams();
		float width = lp.width - button.getPaddingLeft() - button.getPaddingRight();
		float height = lp.height - button.getPaddingTop() - button.getPaddingBottom();
		Paint paint = new Paint(button.getPaint());
		paint.setTypeface(button.getTypeface());
		paint.setTextSize(100);
		float px = Math.min(100 * width / paint.measureText(button.getText().toString()),
				100 * height / paint.getFontSpacing());
		return px / getResources().getDisplayMetrics().scaledDensity;
	}

	protected void setupGrid(GridView grid, LinearLayout header, ExtraPanel extra, Board board,
			int headerHeight, boolean scroll) {
		grid.setHorizontalSpacing(0);
		grid.setVerticalSpacing(0);
		grid.setVerticalScrollBarEnabled(scroll);
		// Without scrolling, the overscroll glow is turned off as well.
		if (!scroll) {
			grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	protected int getTouchRow(MotionEvent event, GridView grid, Board board, int inset) {
		return cellAt(event.getY(), grid, board, inset, board.getRows());
	}

	protected int getTouchColumn(MotionEvent event, GridView grid, Board board, int inset) {
		return cellAt(event.getX(), grid, board, inset, board.getColumns());
	}

	private int cellAt(float pos, GridView grid, Board board, int inset, int count) {
		// Rows also use the column width, because cells measure themselves square. Example: a 500
		// px wide grid with inset 10 and 6 columns gives 80 px cells. A touch at 95 gives floor(85
		// / 80) = 1, a touch at 5 lies in the inset and gives -1, and a position past the last
		// cell also gives -1.
		float size = (grid.getWidth() - 2 * inset) / (float) board.getColumns();
		int index = (int) Math.floor((pos - inset) / size);
		return pos < inset || index >= count ? -1 : index;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_new_game);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			newGame(true);
			return true;
		}
		if (item.getItemId() == 2) {
			InfoDialog.show(R.string.menu_help, R.string.help_content, R.string.dialog_ok);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MusicPlayer.getInstance().play(getMusicResource());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MusicPlayer.getInstance().stop();
		onPauseGame();
	}

	@Override
	protected void onDestroy() {
		// ads stays null when the subclass never created an AdManager.
		super.onDestroy();
		if (ads != null) {
			ads.destroy();
		}
	}
}
