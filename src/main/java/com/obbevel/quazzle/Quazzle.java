/*
 * Runs a block-placing puzzle on an 8-row by 7-column board. The player taps or drags across cells
 * to trace the current figure, and once the selection holds as many cells as the figure,
 * commitFigure fills or lowers those cells, scores them and moves on to the next figure.
 * checkBoard then clears full rows, handing the drop to the GameEngine after a 300 ms fade, or
 * ends the game when the current figure fits nowhere. The engine's busy flag blocks touch input
 * while a move is processed. A first game plays three scripted figures onto fixed target cells.
 */
package com.obbevel.quazzle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.MobileAds;
import com.obbevel.common.GameEngine;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.ActivityRegistry;
import com.obbevel.common.ads.AdManager;
import com.obbevel.common.anim.AnimationFactory;
import com.obbevel.common.dialogs.DialogLayout;
import com.obbevel.common.dialogs.InfoDialog;
import com.obbevel.common.effects.FloatingText;
import com.obbevel.common.extras.ExtraPanel;
import com.obbevel.common.gameover.GameOverDialog;
import com.obbevel.common.settings.Settings;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.sound.Sound;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.status.StatusBar;
import com.obbevel.common.tracking.Tracker;
import com.obbevel.common.tracking.events.PushType;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.ui.BlockedCell;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.FilledCell;
import com.obbevel.common.ui.ImageType;
import com.obbevel.common.ui.LevelCell;
import com.obbevel.common.ui.PreviewCell;
import com.obbevel.common.ui.TintableCell;
import com.obbevel.common.vibration.Vibration;
import com.obbevel.notification.RecordPush;
import com.obbevel.quazzle.figures.Figure;
import com.obbevel.quazzle.figures.FigureView;
import com.obbevel.quazzle.figures.LineFigure;
import com.obbevel.quazzle.figures.Position;
import com.obbevel.quazzle.figures.SquareFigure;
import com.obbevel.quazzle.figures.StaticFigure;

import java.util.Vector;

/**
 * Holds the board, the tap selection, the current and next figures and the cleared-row count, and
 * implements the ObbevelActivity callbacks that the shared engine and dialogs call into.
 */
public class Quazzle extends ObbevelActivity {

	/**
	 * Board size in cells. rowsPerLevel copies rows when the class loads, so later changes to rows
	 * do not reach it.
	 */
	public static int columns = 7;

	public static int rows = 8;

	/**
	 * Colour of the next-figure label.
	 */
	public int rowsTextColor = Color.YELLOW;

	public LinearLayout boardLayout;

	private LinearLayout boardContainer;

	private ViewFlipper flipper;

	private TextView rowsText;

	private TextView nextLabel;

	/**
	 * Colour of the rows-cleared count shown in the flipper.
	 */
	public int scoreTextColor = Color.GREEN;

	private Board board = null;

	private GameEngine engine = new GameEngine(this);

	private QuazzleDelegate delegate;

	BoardAdapter boardAdapter;
	/**
	 * Total rows cleared this game. It drives the rows label, the drop bonus and the figure stage,
	 * and it is saved with the instance state.
	 */
	int rowsCleared = 0;

	boolean started = false;

	public int defaultAlpha = 100;

	/**
	 * Points for every placed figure, before any level-cell bonus.
	 */
	private static int baseScore = 4;

	/**
	 * Cell count passed to Figure.random for each figure that is not scripted.
	 */
	private static int startFigureSize = 4;

	public static int startLevel = 1;

	/**
	 * Line-clear rewards by the number of rows cleared at once; four or more rows earn pointsFour.
	 */
	private static int pointsOne = 10;

	private static int pointsTwo = 30;

	private static int pointsThree = 70;

	private static int pointsFour = 180;

	/**
	 * Rows needed before randomBonus and figureStage start to climb; it is 8 because rows is 8
	 * when this is initialised.
	 */
	private static int rowsPerLevel = rows;

	/**
	 * Shared by the preview rotation loop and the flip-back of the rows label; onDestroy removes
	 * the rotation callbacks from it.
	 */
	private final Handler handler = new Handler();

	Runnable blinkRunnable;

	ImageView menuImage = null;

	/**
	 * Step of the scripted tutorial, 0 to 2 while it runs. It indexes both targetLayouts and
	 * figureTypes.
	 */
	int figureIndex = 0;

	private StatusBar statusBar;

	static Vector<Vector<Position>> targetLayouts = new Vector<Vector<Position>>();

	ImageView nextImage;

	static {
		// Tutorial target cells, one group per scripted step. isTarget and highlightTargets read
		// the group at figureIndex.
		Vector<Position> first = new Vector<Position>();
		first.add(new Position(5, 0));
		first.add(new Position(5, 1));
		first.add(new Position(6, 0));
		first.add(new Position(7, 0));
		Vector<Position> second = new Vector<Position>();
		second.add(new Position(5, 2));
		second.add(new Position(5, 3));
		second.add(new Position(5, 4));
		second.add(new Position(5, 5));
		Vector<Position> third = new Vector<Position>();
		third.add(new Position(4, 6));
		third.add(new Position(5, 6));
		third.add(new Position(6, 6));
		third.add(new Position(7, 6));
		targetLayouts.add(first);
		targetLayouts.add(second);
		targetLayouts.add(third);

	}
	/**
	 * Scripted tutorial figures. Step n plays entry n and previews entry n + 1, so four entries
	 * cover three steps. The random last entry is drawn only once, when the class loads.
	 */
	static Vector<Figure> figureTypes = new Vector<Figure>();
	static {
		figureTypes.add(new SquareFigure());
		figureTypes.add(new LineFigure());
		figureTypes.add(new LineFigure());
		figureTypes.add(Figure.random(startFigureSize));
	}

	private void checkSdkVersion() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
	}

	/**
	 * Must run before anything that touches settings, ads or statusBar. The status bar's two sizes
	 * are each 13.5% of the screen width, which is 97 px on a 720-px screen.
	 */
	private void initServices() {

		delegate = new QuazzleDelegate(this);
		ActivityRegistry.register(this, "quazzle");
		SoundPlayer.getInstance().init(this);
		MusicPlayer.getInstance().init(this, R.raw.music);

		Vibration.getInstance().init(this);
		settings = new Settings(this, "quazzle");

		ads = new AdManager(this,
				"ca-app-pub-0000000000000000/0000000001",
				"ca-app-pub-0000000000000000/0000000002");

		gameOverDialog = new GameOverDialog(settings, ads);
		ads.setRewardedUnit("ca-app-pub-0000000000000000/0000000003");

		initResources();
		statusBar = new StatusBar(
				(int) (displayMetrics.widthPixels * 0.135),
				(int) (displayMetrics.widthPixels * 0.135));
		Tracker.trackLaunch(settings);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileAds.initialize(this,
				"ca-app-pub-0000000000000000~0000000000");
		initServices();

		setContentView(R.layout.main);

		// Track launches from push notifications
		try {
			// A launch from a notification carries a boolean extra naming its kind. Any failure
			// while reading the extras is only printed, so start-up continues.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.getBoolean("PushRecord")) {
					Tracker.trackPushOpened(PushType.RECORD);
				} else if (extras.getBoolean("PushSimple")) {
					Tracker.trackPushOpened(PushType.INFO);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts the RecordPush service, telling it the game name and the activity class to open.
		Intent push = new Intent(this, RecordPush.class);
		push.putExtra("gamename", "quazzle");
		push.putExtra("classname", "com.obbevel.quazzle.Quazzle");
		startService(push);

		started = true;
		// All board and menu-bar sizes built below derive from the widthPixels read here.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		boardLayout = (LinearLayout) findViewById(R.id.l);
		boardLayout.setOrientation(LinearLayout.VERTICAL);
		boardLayout.setGravity(Gravity.FILL_VERTICAL);

		// Show ads
		if (displayMetrics.heightPixels >= 320) {
			// The banner is attached only on screens at least 320 px tall.
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
			ads.attachBanner(adLayout);
		}

		// Builds a fresh board and menu bar; any saved state is applied later by restoreState.
		newGame(false);

		initResources();

		final LinearLayout secondLayout = (LinearLayout) findViewById(R.id.l2);
		final LinearLayout splash = (LinearLayout) findViewById(R.id.splash);

		splash.setBackgroundDrawable(getResources().getDrawable(R.drawable.label));

		// The interstitial is shown 100 ms after start-up. At 2 s the splash content in the second
		// layout is removed, and the welcome help is shown unless the settings record it as
		// already shown or welcomeDisabled is set; it is then marked as shown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ads.showInterstitial();
			}
		}, 100L);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				secondLayout.removeAllViews();
				if (settings.isWelcomeShown() || welcomeDisabled) {

				} else {
					settings.setWelcomeShown(true);
					showWelcome();
				}
			}
		}, 2000);

	}

	/**
	 * Opens the help dialog and shakes the tutorial targets for the current figureIndex.
	 */
	private void showWelcome() {
		InfoDialog.show(R.string.welcome, R.string.help_content,
				R.string.dialog_ok);
		Tracker.trackTutorialStart(settings);
		highlightTargets();
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkSdkVersion();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle b) {
		// Only whether each cell is a FilledCell is saved, under keys such as "3x5" for row 3,
		// column 5. Cells of other kinds are not recorded, and both figures are stored through
		// Figure.toId.
		super.saveBaseState(b);
		b.putInt("score", engine.getScore());
		b.putInt("rows", rowsCleared);
		b.putInt("nextFigure", Figure.toId(nextFigure));
		b.putInt("currentFigure", Figure.toId(currentFigure));
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getColumns(); j++) {
				b.putBoolean(i + "x" + j, board.getCell(i, j) instanceof FilledCell);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle b) {
		super.onRestoreInstanceState(b);
		// Restoring is posted so that it runs after the current message, once the views built in
		// onCreate are in place.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				restoreState(b);
			}
		});
	}

	protected void restoreState(Bundle b) {
		super.onRestoreInstanceState(b);
		// During the tutorial the saved state is ignored and the scripted game continues. Cells
		// saved as filled are written over the current board, and the other cells keep what the
		// board already holds.
		if (!isTutorial()) {
			if (board == null) {
				buildBoard(columns);
			}
			engine.setScore(b.getInt("score"));
			rowsCleared = b.getInt("rows");
			nextFigure = Figure.fromId(b.getInt("nextFigure"));
			currentFigure = Figure.fromId(b.getInt("currentFigure"));
			for (int i = 0; i < board.getRows(); i++) {
				for (int j = 0; j < board.getColumns(); j++) {
					if (b.getBoolean(i + "x" + j)) {
						board.setCell(i, j, new FilledCell(this, engine,
								i, j));
					}
				}
			}
			updateScore();
			updateRowsText(false);
			// The previews are set here directly rather than through advanceFigures, so the
			// restored figures are not replaced.
			currentImage.setImageDrawable(getResources().getDrawable(
					currentFigure.getPreviewImage()));
			nextImage.setImageDrawable(getResources().getDrawable(
					nextFigure.getPreviewImage()));
			checkBoard(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	Figure currentFigure = null;

	ImageView currentImage;

	/**
	 * In the tutorial both figures come from figureTypes by figureIndex. Otherwise the previous
	 * next figure becomes current (a random one if there is none yet), and a new random next
	 * figure is drawn. newGame does not clear nextFigure, so a new game starts with the last
	 * game's pending next figure. currentImage and nextImage must already exist, so buildMenuBar
	 * has to run first.
	 */
	private void advanceFigures() {
		if (isTutorial()) {
			currentFigure = figureTypes.get(figureIndex);
			nextFigure = figureTypes.get(figureIndex + 1);
		} else {
			currentFigure = nextFigure == null ? Figure.random(startFigureSize) : nextFigure;
			nextFigure = Figure.random(startFigureSize);
		}
		// The pop-in animation and the showingFront and rotation reset mark a fresh, unrotated preview.
		currentImage.setImageDrawable(getResources().getDrawable(
				currentFigure.getPreviewImage()));
		currentImage.startAnimation(AnimationFactory.popIn(200, 0.5f));
		showingFront = true;
		rotation = 0;
		nextImage.setImageDrawable(getResources().getDrawable(
				nextFigure.getPreviewImage()));
	}

	/**
	 * Returns the indices of rows with no empty cell, in ascending order; an empty vector means
	 * there is nothing to clear.
	 */
	private Vector<Integer> findFullRows() {
		Vector<Integer> fullRows = new Vector<Integer>();
		for (int i = 0; i < board.getRows(); i++) {
			boolean full = true;
			for (int j = 0; j < board.getColumns(); j++) {
				if (board.getCell(i, j).isEmpty()) {
					full = false;
					break;
				}
			}
			if (full) {
				fullRows.add(i);
			}
		}
		return fullRows;
	}

	/**
	 * When animate is set and the flipper is not auto-flipping, this flips from the next-figure
	 * preview to the rows count; rowsText's onAnimationEnd later flips it back.
	 */
	private void updateRowsText(boolean animate) {
		rowsText.setText(String.format(
				getResources().getString(R.string.rows_no), rowsCleared));
		if (!flipper.isFlipping() && animate) {
			flipper.showNext();
		}
	}

	private void updateScore() {
		statusBar.setScore(engine.getScore());
	}

	@Override
	public void openOptionsMenu() {
		menuImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.b_menu));
		super.openOptionsMenu();
	}

	@Override
	public int getSoundResource(Sound item) {
		// The delegate is created on demand so these lookups work even if they arrive before
		// initServices has run.
		if (delegate == null) {
			delegate = new QuazzleDelegate(this);
		}
		return delegate.getSoundResource(item);
	}

	@Override
	public Drawable getImage(ImageType id) {
		if (delegate == null) {
			delegate = new QuazzleDelegate(this);
		}
		return delegate.getImage(id);
	}

	@Override
	public Drawable getImage(ImageType id, int id2) {

		return null;
	}

	@Override
	public void selectIndex(int index) {

	}

	@Override
	public void newGame(boolean rate) {
		// Resetting figureIndex restarts the tutorial while the played count is still zero.
		figureIndex = 0;
		if (rate) {
			// With rate set, an interstitial is posted; any exception it throws is swallowed so
			// the new game still starts.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					try {
						ads.showInterstitial();
					} catch (Exception e) {

					}
				}
			});

		}
		// A new engine and board replace the old ones. The engine must receive the board before
		// buildBoard wires the grid to it.
		engine = new GameEngine(this);
		rotation = 0;
		rowsCleared = 0;
		lastBonus = 0;

		board = new Board(rows, columns);
		engine.setBoard(board);
		buildBoard(columns);
		MusicPlayer.getInstance().play(R.raw.music);
		selection.removeAllElements();
		onGameStarted();
	}

	@Override
	public boolean canTap(Cell tappedCell) {
		return true;
	}

	/**
	 * Angle reached by the preview, in steps of 90 up to 360. showingFront tells which of the two
	 * preview images is up.
	 */
	int rotation = 0;
	boolean showingFront = true;

	/**
	 * Each call turns the preview a further 90 degrees, and fillAfter keeps the last angle. After
	 * the fourth turn rotation reads 360. The next call resets it to 0 and, for a figure with a
	 * flipped image, swaps the front and back images instead of turning; for other figures it
	 * turns from 0 to 90. StaticFigure previews never move.
	 */
	protected void rotateImage(final ImageView v) {
		if (!(currentFigure instanceof StaticFigure)) {

			if (rotation == 360) {
				rotation = 0;
				if (currentFigure.getFlippedImage() != -1) {
					if (showingFront) {
						currentImage.setImageDrawable(getResources()
								.getDrawable(currentFigure.getFlippedImage()));
					} else {
						currentImage.setImageDrawable(getResources()
								.getDrawable(currentFigure.getPreviewImage()));
					}
					showingFront = !showingFront;
				} else {
					Animation a = new RotateAnimation(rotation, rotation + 90,
							v.getWidth() / 2, v.getHeight() / 2);
					a.setFillAfter(true);
					v.startAnimation(a);
					rotation += 90;
				}
			} else {
				Animation a = new RotateAnimation(rotation, rotation + 90,
						v.getWidth() / 2, v.getHeight() / 2);
				a.setFillAfter(true);
				v.startAnimation(a);
				rotation += 90;
			}
		}
	}

	/**
	 * Returns zero until rowsPerLevel rows are cleared. After that, cycle = ((rows - 8) / 8) mod 7
	 * + 1, and the result is (cycle + 1) times a squared uniform draw, truncated. It therefore
	 * lies from 0 to cycle and favours small values. For 20 rows: 12 / 8 = 1, cycle = 2, and the
	 * result is 0 to 2.
	 */
	protected static int randomBonus(int rows) {
		int random = 0;
		if (rows >= rowsPerLevel) {
			int cycle = ((rows - rowsPerLevel) / rowsPerLevel)
					- (columns * ((((rows - rowsPerLevel) / rowsPerLevel) / columns))) + 1;
			double chance = Math.random();
			random = (int) ((cycle + 1) * (chance * chance));
		}
		return random;
	}

	/**
	 * Returns stage 1 below rowsPerLevel rows. Above that, the stage rises by one for every 56
	 * rows (8 rows times 7 columns) past 8 and wraps after 4. For 64 rows: 56 / 8 / 7 = 1, so
	 * stage 2. For 288 rows: 280 / 8 / 7 = 5, and 5 % 4 + 1 = 2.
	 */
	protected static int figureStage(int rows) {

		return rows >= rowsPerLevel ? (((rows - rowsPerLevel)
				/ rowsPerLevel / columns) % 4 + 1) : 1;
	}

	@Override
	public boolean canSwap(Cell tappedCell, Cell selectedCell) {
		return false;
	}



	/**
	 * Rebuilds the whole layout from top to bottom: the menu bar, a spacer that centres the board,
	 * then the grid. The grid reads cells straight from the board through BoardAdapter, so the
	 * board must be set before this runs. The engine is left not busy at the end.
	 */
	private void buildBoard(final int columns) {
		boardLayout.removeAllViews();
		boardContainer = new LinearLayout(this);
		boardContainer.setGravity(Gravity.CENTER);

		buildMenuBar();

		advanceFigures();
		boardLayout.addView(boardContainer, displayMetrics.widthPixels,
				displayMetrics.widthPixels / 4);

		GridView grid = new GridView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The inset is 10/720 of the width, matching the grid padding: 10 px on 720 px and
				// 15 px on 1080 px.
				int row = getTouchRow(event, this,
						board, displayMetrics.widthPixels * 10/720);
				int col = getTouchColumn(event, this,
						board, displayMetrics.widthPixels * 10/720);
				// Touches outside the cells, and any touch while the engine is busy, are passed on
				// unhandled.
				if (row != -1 && col != -1 && board.getCell(row, col) != null
						&& !engine.isBusy()) {
					// Returning true keeps move events coming for this gesture, which lets a drag
					// select several cells.
					return onCellTapped(board.getCell(row, col),
							event.getAction() == MotionEvent.ACTION_DOWN);
				}
				return false;
			}
		};
		setupGrid(grid, boardContainer, null,
				board, displayMetrics.widthPixels / 4, false);

		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		grid.setNumColumns(columns);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		engine.setMode(0);
		boardAdapter = new BoardAdapter(board);
		grid.setAdapter(boardAdapter);
		if (isTutorial()) {
			Tracker.trackTutorialStart(settings);
			highlightTargets();
		}

		View blank = new View(this);
		boardLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		boardLayout.addView(blank, displayMetrics.widthPixels,
				computeBoardTop());

		// When gridInset is set, ratio shrinks the grid height in step with its width, which keeps
		// the board's proportions.
		float ratio = gridInset > 0 ? ((float) (displayMetrics.widthPixels - gridInset))
				/ displayMetrics.widthPixels : 1;
		boardLayout.addView(grid, displayMetrics.widthPixels - gridInset,
				(int) (ratio * boardHeight()));
		grid.setPadding(displayMetrics.widthPixels * 10/720, displayMetrics.widthPixels * 10/720, displayMetrics.widthPixels * 10/720,
				displayMetrics.widthPixels * 10/720);
		boardLayout.invalidate();

		engine.setBusy(false);
	}

	/**
	 * Centres the board vertically. With a 1080 x 1920 screen and a 168 px banner, need = 168 +
	 * 270 + 1233 = 1671, so the top spacer is (1920 - 1671) / 2 = 124 px. When the screen is too
	 * short, the spacer is 0.
	 */
	private int computeBoardTop() {
		int need = AdManager.getBannerHeight(this,
				displayMetrics)
				+ (displayMetrics.widthPixels / 4) + boardHeight();
		return displayMetrics.heightPixels > need ? ((displayMetrics.heightPixels - need) / 2)
				: 0;
	}

	/**
	 * True only in a game started with a played count of zero, and only until three scripted
	 * figures are placed.
	 */
	boolean isTutorial() {
		return settings.getPlayedCount() == 0 && figureIndex < 3;

	}

	/**
	 * Assumes figureIndex is 0 to 2, which isTutorial guarantees when a caller checks it first.
	 */
	boolean isTarget(Position position) {
		for (Position p : targetLayouts.get(figureIndex)) {
			if (p.getRow() == position.getRow() && p.getCol() == position.getCol()) {
				return true;
			}
		}
		return false;
	}

	boolean active = true;

	private boolean canPlayCurrent() {
		return hasMatch(currentFigure);
	}

	private boolean canPlayNext() {
		return hasMatch(nextFigure);
	}

	Figure nextFigure = null;

	/**
	 * Maps grid positions row by row to board cells: with 7 columns, position 17 is row 2, column
	 * 3. getView returns the cell itself, which is a View, and ignores convertView.
	 */
	class BoardAdapter extends BaseAdapter {

		private Board board;

		public BoardAdapter(Board board) {
			this.board = board;
		}

		@Override
		public int getCount() {
			return board.getRows() *
					board.getColumns();
		}

		@Override
		public Object getItem(int position) {
			int i = position / board.getColumns();
			int j = position - board.getColumns() *
					i;
			return board.getCell(i, j);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int i = position / board.getColumns();
			int j = position - board.getColumns() *
					i;
			return board.getCell(i, j);
		}

	}


	/**
	 * The board is 822/720 as tall as it is wide: 822 px on a 720-px screen and 1233 px on a
	 * 1080-px one.
	 */
	public int boardHeight() {
		return 822 * displayMetrics.widthPixels / 720;
	}

	/**
	 * Lays out the header row: a spacer, the menu button, a spacer, the status bar, the
	 * current-figure preview, and a flipper that switches between the next-figure preview and the
	 * rows count. It also creates currentImage and nextImage, which advanceFigures then fills.
	 */
	public void buildMenuBar() {
		boardContainer.removeAllViews();
		TableLayout t = new TableLayout(this);
		t.setStretchAllColumns(true);
		TableRow mainRow = new TableRow(this);
		mainRow.setGravity(Gravity.CENTER_VERTICAL);

		menuImage = new ImageView(this);
		// The menu button carries a badge until the menu ad has been seen; openOptionsMenu puts
		// back the plain image.
		int resId = !ads.isMenuAdSeen() && showMenuBadge() ? R.drawable.b_menu_ad : R.drawable.b_menu;
		menuImage.setBackgroundDrawable(getResources().getDrawable(resId));
		menuImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ads.onMenuOpened();
				openOptionsMenu();
			}
		});

		mainRow.addView(new View(this), displayMetrics.widthPixels / 20,
				displayMetrics.widthPixels / 20);
		mainRow.addView(menuImage, (int) (displayMetrics.widthPixels * 0.15), (int) (displayMetrics.widthPixels * 0.15));
		mainRow.addView(new View(this), displayMetrics.widthPixels / 20,
				displayMetrics.widthPixels / 20);
		currentImage = new ImageView(this);
		currentImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the preview starts or stops its periodic rotation.
				toggleBlink(currentImage);

			}
		});

		// If a rotation loop is already running, it is restarted on the new currentImage:
		// stopBlink clears the loop, and toggleBlink then posts a fresh one.
		if (blinkRunnable != null) {
			stopBlink(currentImage);
		}

		TableLayout headerLayout = new TableLayout(this);
		headerLayout.setStretchAllColumns(true);
		TableRow row = new TableRow(this);
		row.setGravity(Gravity.CENTER);

		statusBar.attach(mainRow, engine.getScore());

		// On a 720-px screen the preview slot is 240 x 132 px: a third of the width by a fifth
		// minus a sixtieth.
		row.addView(currentImage, displayMetrics.widthPixels / 3,
				displayMetrics.widthPixels / 5 - displayMetrics.widthPixels / 60);

		headerLayout.addView(row, displayMetrics.widthPixels / 3, displayMetrics.widthPixels / 5
				- displayMetrics.widthPixels / 60);

		mainRow.addView(headerLayout, displayMetrics.widthPixels / 3,
				displayMetrics.widthPixels / 5 - displayMetrics.widthPixels / 60);
		nextLabel = new TextView(this);
		nextLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		nextLabel.setTypeface(typeface);
		nextLabel.setTextSize(11.0f);
		nextLabel.setTextColor(rowsTextColor);
		nextLabel.setText(getResources().getString(R.string.next));
		nextImage = new ImageView(this);
		flipper = new ViewFlipper(this);
		// When an animation of this label ends while it is the shown view, the next-figure preview
		// comes back 1.5 s later. When it ends with the preview showing, auto-flipping stops.
		rowsText = new TextView(this) {
			@Override
			protected void onAnimationEnd() {
				if (!(flipper.getCurrentView() instanceof TableLayout)) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							flipper.showNext();
						}
					}, 1500);
				} else {
					flipper.stopFlipping();
				}
			};
		};
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

		TableLayout nextFrame = new TableLayout(this);
		nextFrame.setStretchAllColumns(true);
		TableRow nextRow = new TableRow(this);
		nextRow.setGravity(Gravity.CENTER_VERTICAL);
		nextRow.addView(nextImage, displayMetrics.widthPixels / 6 - displayMetrics.widthPixels / 12,
				displayMetrics.widthPixels / 3 - displayMetrics.widthPixels / 12);
		nextFrame.addView(nextRow);
		flipper.addView(nextFrame, displayMetrics.widthPixels / 6,
				displayMetrics.widthPixels / 6);
		flipper.addView(rowsText, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);

		rowsText.setGravity(Gravity.CENTER);
		rowsText.setTextSize(11.0f);
		rowsText.setTypeface(typeface);
		rowsText.setTextColor(scoreTextColor);

		updateRowsText(false);
		mainRow.addView(flipper, displayMetrics.widthPixels / 5,
				displayMetrics.widthPixels / 5);

		nextFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flipper.isFlipping()) {
					flipper.showNext();

				}
			}
		});
		t.addView(mainRow, displayMetrics.widthPixels, displayMetrics.widthPixels / 4);
		boardContainer.addView(t);

		// Posted with no delay, so the status bar update runs after buildMenuBar and its callers
		// return.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				statusBar.update(settings);
			}
		}, 0);

	}

	/**
	 * Positions tapped for the current figure, in tap order; commitFigure processes them in that
	 * order.
	 */
	Vector<Position> selection = new Vector<Position>();

	/**
	 * Set by an ACTION_DOWN on a level cell and cleared when a figure is committed, so move events
	 * that arrive without a fresh press are ignored.
	 */
	boolean selectionArmed = false;

	/**
	 * Compares with Position.matches, so a new Position for the same cell counts as selected.
	 */
	private boolean isSelected(Position position) {
		for (Position p : selection) {
			if (p.matches(position)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only level cells react. A new cell joins the selection if, in the tutorial, it is a target,
	 * or otherwise if it is unlocked and not a BlockedCell. If the grown selection no longer fits
	 * the figure's shape, the old cells get their level images back and the selection restarts
	 * from this cell. Reaching the figure's size commits the figure. Tapping an already selected
	 * cell with a fresh press removes it instead.
	 */
	private boolean onCellTapped(Cell tappedCell, boolean down) {
		if (!(tappedCell instanceof LevelCell)) {
			return false;
		}

		if (!selectionArmed && down) {
			selectionArmed = true;
		}
		if (!selectionArmed && (!down))
			return false;
		// Busy blocks further grid touches while this tap is processed. On the commit path it
		// stays set until checkBoard finds the next figure playable.
		engine.setBusy(true);
		Position p = new Position(tappedCell.getRow(),
				tappedCell.getCol());

		if (isTutorial() && isTarget(p) && !isSelected(p)
				|| (!isTutorial() && !tappedCell.isLocked() &&
				!isSelected(p) && !(tappedCell instanceof BlockedCell))) {
			selection.add(p);
			if (!isSelectionValid()) {
				// refreshSelection also resets the just-added cell, which is then drawn again with
				// the figure image below.
				refreshSelection(selection);
				selection.removeAllElements();
				selection.add(p);
			}
			if (isTutorial() && isTarget(p)) {
				((TintableCell) board.getCell(tappedCell.getRow(),
						tappedCell.getCol())).setCustomAlpha(255);
			}
			board.getCell(
					tappedCell.getRow(),
					tappedCell.getCol())
					.setImage(
							getResources().getDrawable(currentFigure
									.getCellImage()));
			tappedCell.clearAnimation();

			if (selection.size() == currentFigure.getSize()) {
				selectionArmed = false;
				if (isTutorial()) {
					figureIndex++;
					if (figureIndex == 3) {
						Tracker.trackTutorialComplete(settings);
					}
				}

				// selectionArmed is cleared first, so the rest of this drag selects nothing for
				// the next figure.
				return commitFigure(selection, 1);
			} else {
				refreshBoard();
			}

		} else if (!isTutorial() && isSelected(p) && down) {
			engine.setBusy(true);
			deselect(p);
			board.getCell(
					tappedCell.getRow(),
					tappedCell.getCol())
					.setImage(
							((LevelCell) board
									.getCell(tappedCell.getRow(),
											tappedCell.getCol()))
									.getLevelImage());
			engine.setBusy(false);
			refreshBoard();
			// Returning false on the press ends this gesture, so a single drag cannot deselect
			// several cells.
			return false;
		}

		engine.setBusy(false);
		return true;
	}

	private void deselect(Position p) {
		for (Position p2 : selection) {
			if (p2.matches(p)) {
				selection.remove(p2);
				break;
			}
		}

	}

	/**
	 * Restores each listed cell's level image. Every listed cell must be a LevelCell, which
	 * onCellTapped ensures.
	 */
	private void refreshSelection(Vector<Position> selection) {
		for (Position p : selection) {
			board.getCell(p.getRow(), p.getCol())
					.setImage(
							((LevelCell) board.getCell(
									p.getRow(), p.getCol()))
									.getLevelImage());
		}

	}

	int lastBonus = 0;

	/**
	 * An empty selection is valid; otherwise the figure judges the shape against the board size.
	 */
	private boolean isSelectionValid() {
		if (selection.size() > 0) {
			return currentFigure.isValidShape(selection, columns, rows);
		}
		return true;
	}

	/**
	 * Draws the figure's first form into figureView as PreviewCells on a square unit of
	 * figureWidth / size pixels. For figureWidth 300, size 4 and a form 2 cells wide and 3 tall,
	 * the unit is 75, so a cell at column 1, row 2 sits at left 75, top 150. posibilities draws
	 * the cells at alpha 120.
	 */
	private void drawFigure(FigureView figureView, Figure f, boolean posibilities) {
		Vector<Position> form = f.getForms().get(0);
		int width = 0;
		int height = 0;

		// Get figure extent
		for (Position p : form) {
			if (p.getCol() + 1 > width) {
				width = p.getCol() + 1;
			}
			if (p.getRow() + 1 > height) {
				height = p.getRow() + 1;
			}
		}

		int cellWidth = (figureView.getFigureWidth() /
				f.getSize()) * (width);
		int cellHeight = (figureView.getFigureWidth() /
				f.getSize()) * (height);
		for (Position p : form) {

			PreviewCell cell = new PreviewCell(this, engine, 0,
					0, f.getCellType());

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					cellWidth / width, cellHeight / height);
			l.leftMargin = (p.getCol() * cellWidth / width);
			l.topMargin = (p.getRow() * cellHeight / height);

			if (posibilities) {
				cell.setCustomAlpha(120);
			}
			figureView.addView(cell, l);
		}

	}

	/**
	 * Fades the rows first; the engine's drop starts 300 ms later from animateClear. Clearing one
	 * row earns 10, two rows 30, three rows 70, and four or more 180.
	 */
	private void clearRows(Vector<Integer> fullRows) {
		animateClear(fullRows);
		int bonus;
		if (fullRows.size() == 1) {
			bonus = pointsOne;
		} else if (fullRows.size() == 2) {
			bonus = pointsTwo;
		} else if (fullRows.size() == 3) {
			bonus = pointsThree;
		} else {
			bonus = pointsFour;
		}
		engine.addScore(bonus);
		rowsCleared += fullRows.size();
		updateRowsText(true);
		FloatingText.show(this,
				findViewById(R.id.l), "+" + bonus,
				Color.GREEN, 28, 1200, typeface, 0);
		updateScore();
	}

	/**
	 * Clears the running loop and then calls toggleBlink, which finds no runnable and starts a
	 * fresh one on the given view.
	 */
	private void stopBlink(ImageView currentImage) {
		handler.removeCallbacks(blinkRunnable);
		blinkRunnable = null;
		toggleBlink(currentImage);
	}

	/**
	 * Builds a full-screen translucent dialog sized 11/13 by 10/13 of the width, with a title,
	 * text and a preview of the current figure. Its checkbox sets whether the offer is shown, and
	 * declining goes on to the game-over dialog.
	 */
	private void showRewardDialog(boolean checkbox) {
		ActivityRegistry.refresh();

		final Dialog rewardDialog = new Dialog(this,
				android.R.style.Theme_Translucent);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int availableWidth = displayMetrics.widthPixels;

		rewardDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rewardDialog.getWindow().setLayout(availableWidth * 11 / 13,
				availableWidth * 10 / 13);

		rewardDialog.setContentView(R.layout.rewardvideo);
		final LinearLayout l = (LinearLayout) rewardDialog.findViewById(R.id.rewardvideo);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) l.getLayoutParams();
		AutoResizeTextViewNew title = new AutoResizeTextViewNew(this);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextColor(Color.WHITE);

		title.setPadding(availableWidth / 40, 0, availableWidth / 40, 0);
		title.setTextSize(100);
		title.setText(R.string.dialog_reward_title);

		AutoResizeTextViewNew text = new AutoResizeTextViewNew(this);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setTextColor(Color.WHITE);

		text.setPadding(availableWidth / 40, 0, availableWidth / 30, 0);
		text.setTextSize(100);
		text.setText(R.string.dialog_reward_text);
		title.setWidth(displayMetrics.widthPixels / 3);
		title.setHeight(displayMetrics.widthPixels / 7);
		text.setWidth((int) (displayMetrics.widthPixels / 2.2));
		text.setHeight(displayMetrics.widthPixels / 11);
		l.addView(title, 0);
		l.addView(text, 1);

		FigureView preview = new FigureView(this,
				(int) (displayMetrics.widthPixels / 3.4));
		preview.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (displayMetrics.widthPixels / 4.6), (int) (displayMetrics.widthPixels / 4.6)));
		preview.setGravity(Gravity.CENTER_HORIZONTAL);

		drawFigure(preview, currentFigure, false);

		l.setGravity(Gravity.CENTER);
		l.addView(preview, 2);

		CheckBox cb = (CheckBox) rewardDialog.findViewById(R.id.checkBox_noview);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					settings.setShowRewardOffer(false);
				} else {
					settings.setShowRewardOffer(true);
				}
			}
		});
		AutoResizeTextViewNew cbText = (AutoResizeTextViewNew) rewardDialog.findViewById(R.id.textView_noview);
		cbText.setTextColor(Color.WHITE);

		cbText.setTextSize(100);
		cbText.setLayoutParams(new LinearLayout.LayoutParams(availableWidth / 2, availableWidth / 19));
		Button ok = (Button) rewardDialog.findViewById(R.id.reward_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rewardDialog.dismiss();
				Tracker.trackRewardAccepted();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});

				return;
			}
		});

		Button decline = (Button) rewardDialog
				.findViewById(R.id.reward_close);
		decline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rewardDialog.dismiss();
				Tracker.trackRewardDeclined();
				showGameOver();
			}
		});

		LinearLayout.LayoutParams params = DialogLayout.buttonParams(displayMetrics);
		decline.setLayoutParams(params);
		ok.setLayoutParams(params);

		// Both buttons use the text size fitted to the longer label, so they match.
		Button[] buttons = new Button[] { ok, decline };
		int max = 0;
		int idx = 0;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getText().length() > max) {
				max = buttons[i].getText().length();
				idx = i;
			}
		}

		float resize = fitButtonTextSize(buttons[idx]);
		decline.setTextSize(resize);
		ok.setTextSize(resize);

		rewardDialog.show();
	}

	/**
	 * Uses one fade animation for every cell of the cleared rows.
	 */
	private void animateClear(final Vector<Integer> clearedRows) {
		Animation a = AnimationUtils
				.loadAnimation(this, android.R.anim.fade_out);
		a.setDuration(300);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		for (int i = 0; i < clearedRows.size(); i++) {
			for (int j = 0; j < board.getColumns(); j++) {
				board.getCell(clearedRows.get(i), j)
						.setAnimation(a);
			}
		}
		a.startNow();
		boardLayout.invalidate();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// rowsCleared is read when this runs, 300 ms later, after clearRows has already
				// added the cleared rows, so the bonus and stage use the updated count.
				refreshBoard();
				engine.dropRows(clearedRows, randomBonus(rowsCleared), figureStage
						(rowsCleared));
			}
		}, 300);

	}

	@Override
	public void addBonus(int bonus) {

	}

	/**
	 * Runs after each commit and on restore. With full rows it clears them and leaves busy set.
	 * Otherwise, if the current figure fits somewhere, it clears busy; if it does not fit, the
	 * game ends with a vibration, the music stopped and the game-over dialog. The return value is
	 * always false.
	 */
	@Override
	public boolean checkBoard(boolean end) {
		refreshBoard();
		if (isTutorial()) {
			highlightTargets();
		}
		Vector<Integer> fullRows = findFullRows();

		if (fullRows.size() > 0) {
			clearRows(fullRows);
		} else {
			if (canPlayCurrent()) {
				engine.setBusy(false);
				return false;
			} else {
				Vibration.getInstance().vibrate();
				MusicPlayer.getInstance().stop();
				if (settings.isRewardAvailable() && canPlayNext()) {
				}
				showGameOver();
			}
		}
		return false;
	}

	/**
	 * Each selected cell above level 0 drops one level and feeds the bonus; every other cell
	 * becomes a FilledCell. bonus = (level + 2) * bonus + level + 1 uses the new level, so order
	 * matters: cells of levels 2 then 1 take the bonus 0 -> 2 -> 5, and the move scores 4 + 5 = 9.
	 * The figures advance before checkBoard runs, so the fit test uses the new figure.
	 */
	public boolean commitFigure(Vector<Position> cells, int sound) {
		SoundPlayer.getInstance().play(sound);
		Vibration.getInstance().vibrate();
		int bonus = 0;
		for (int i = 0; i < cells.size(); i++) {
			Position p = cells.get(i);
			if (board.getCell(p.getRow(), p.getCol()) instanceof LevelCell
					&& ((LevelCell) board.getCell(p.getRow(), p.getCol())).getLevel() > 0) {
				// Lowering a level cell earns a bonus that compounds with its level
				int level = ((LevelCell) board.getCell(p.getRow(), p.getCol())).getLevel() - 1;
				board.setCell(p.getRow(), p.getCol(),
						new LevelCell(this, engine, p.getRow(), p.getCol(), level));
				bonus = (level + 2) * bonus + level + 1;
			} else {
				board.setCell(p.getRow(), p.getCol(),
						new FilledCell(this, engine, p.getRow(), p.getCol()));
			}
		}
		refreshBoard();
		selection.clear();
		advanceFigures();
		engine.addScore(baseScore + bonus);
		if (bonus > 0) {
			FloatingText.show(this, findViewById(R.id.l),
					"+" + (baseScore + bonus), Color.MAGENTA, 24, 700, typeface, 0);
		}
		updateScore();
		checkBoard(true);
		return true;
	}

	public void showGameOver() {
		 // Shows the game-over dialog with the cleared-row count as its text.
		 gameOverDialog.show(R.string.game_over_moves, 100, engine, ""
				+ rowsCleared);
	}

	/**
	 * Shakes the target cells of the current step and shows the current figure's cell image behind
	 * them at alpha 180; onCellTapped raises a tapped target to alpha 255. figureIndex must be 0
	 * to 2.
	 */
	void highlightTargets() {
		Animation shake = AnimationUtils.loadAnimation(this,
				R.anim.shake_easy);
		for (Position p : targetLayouts.get(figureIndex)) {
			board.getCell(p.getRow(), p.getCol()).startAnimation(shake);
			((TintableCell) board.getCell(p.getRow(), p.getCol())).setCustomAlpha(180);
			((TintableCell) board.getCell(p.getRow(), p.getCol())).setBGImage(getResources().getDrawable(currentFigure.getCellImage()));

		}
	}

	/**
	 * Tries every form of the figure with every board cell as the offset. A form fits when all its
	 * positions land inside the board on free cells, so that the count equals the figure size. A
	 * position past the last row or column is not counted, and so blocks the fit.
	 */
	private boolean hasMatch(Figure containing) {
		for (int i = 0; i < board.getRows(); i++) {

			for (int j = 0; j < board.getColumns(); j++) {

				for (Vector<Position> form : containing.getForms()) {

					int nb = 0;

					for (Position p : form) {
						if (p.getRow() + i < board.getRows()
								&& p.getCol() + j < board.getColumns()) {
							if (board.isFree(
									p.getRow() + i,
									p.getCol() + j)) {
								nb++;
							}
						}
					}
					if (containing.getSize() == nb) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The runnable re-posts itself every 3 s. It skips rotating while the engine is busy but keeps
	 * looping until toggled off or the activity is destroyed.
	 */
	private void toggleBlink(final ImageView currentImage) {
		// With no loop running, this starts one at once; otherwise it stops the loop.
		if (blinkRunnable == null) {
			blinkRunnable = new Runnable() {
				@Override
				public void run() {
					if (!engine.isBusy()) {
						rotateImage(currentImage);
					}
					handler.postDelayed(blinkRunnable, 3000);
				}
			};
			handler.post(blinkRunnable);
		} else {
			handler.removeCallbacks(blinkRunnable);
			blinkRunnable = null;
		}
	}

	@Override
	public boolean hasScore() {
		return true;
	}

	@Override
	public boolean hasRecords() {
		return true;
	}

	@Override
	protected int getRowsDescriptionResource() {
		return R.string.rows_desc;
	}

	@Override
	protected int getMusicResource() {
		return R.raw.music;
	}

	/**
	 * Makes the grid ask BoardAdapter for its cells again, which picks up cells replaced through
	 * setCell.
	 */
	@Override
	public void refreshBoard() {
		boardAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean hasHints() {
		return false;
	}

	@Override
	public boolean hasUndo() {
		return false;
	}

	@Override
	public ExtraPanel getExtraPanel() {
		return null;
	}

	@Override
	public void onPauseGame() {
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the preview rotation loop so it does not keep posting after the activity is gone.
		handler.removeCallbacks(blinkRunnable);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getGameKey() {
		return "ndskdjbyuyavhdabspajsd";
	}
}
