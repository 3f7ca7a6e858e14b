/*
 * Checks what a fresh start gives: a 56-cell board, a ViewFlipper first in the ad layout, a single
 * splash view in l2 that is gone after 2000 ms of looper time, and a RecordPush service started
 * with the game name.
 */
package com.obbevel.quazzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.obbevel.notification.RecordPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void gameStartsWithBoardBannerAndPush() {
		Quazzle quazzle = Robolectric.buildActivity(Quazzle.class).setup().get();

		GridView grid = (GridView) quazzle.boardLayout.getChildAt(2);
		assertEquals(56, grid.getAdapter().getCount());
		ViewGroup adLayout = quazzle.findViewById(R.id.adLayout);
		assertTrue(adLayout.getChildAt(0) instanceof ViewFlipper);

		ViewGroup splashHolder = quazzle.findViewById(R.id.l2);
		assertEquals(1, splashHolder.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, splashHolder.getChildCount());

		// Robolectric records started services instead of running them, so the test reads back the
		// Intent itself.
		Intent push = shadowOf(quazzle).getNextStartedService();
		assertEquals(RecordPush.class.getName(), push.getComponent().getClassName());
		assertEquals("quazzle", push.getStringExtra("gamename"));
	}
}
