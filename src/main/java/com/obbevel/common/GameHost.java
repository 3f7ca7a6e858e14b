/*
 * Lists what a game activity provides to the shared code: its context and resources, game rules
 * such as canTap, canSwap and checkBoard, and switches for score, records, hints and undo.
 * GameEngine is handed a host directly, while the dialogs look it up through ActivityTracker.
 */
package com.obbevel.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.obbevel.common.extras.ExtraPanel;
import com.obbevel.common.sound.Sound;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.ImageType;

/**
 * The hooks a game activity offers to the shared library.
 */
public interface GameHost {

	Context getContext();

	Typeface getTypeface();

	int getSoundResource(Sound item);

	Drawable getImage(ImageType id);

	Drawable getImage(ImageType id, int id2);

	void selectIndex(int index);

	void newGame(boolean rate);

	boolean canTap(Cell tappedCell);

	boolean canSwap(Cell tappedCell, Cell selectedCell);

	void addBonus(int bonus);

	boolean checkBoard(boolean end);

	boolean hasScore();

	boolean hasRecords();

	void refreshBoard();

	boolean hasHints();

	boolean hasUndo();

	ExtraPanel getExtraPanel();

	void onPauseGame();

	String getGameKey();
}
