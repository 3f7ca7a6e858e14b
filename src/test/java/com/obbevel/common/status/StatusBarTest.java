package com.obbevel.common.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevel.quazzle.Quazzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusBarTest {

	@Test
	@Config(qualifiers = "w360dp-h740dp-xxhdpi")
	public void scoreAndBestShowWholeInTheCell() {
		RuntimeEnvironment.getApplication().getSharedPreferences("quazzle", 0).edit()
				.putInt("played_count", 1).putInt("best_score", 99999).commit();
		Bundle state = new Bundle();
		state.putInt("score", 45678);
		Quazzle quazzle = Robolectric.buildActivity(Quazzle.class).setup(state).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		TextView status = find(quazzle.getWindow().getDecorView());
		Layout layout = status.getLayout();
		assertEquals(2, layout.getLineCount());
		assertEquals("Best: 99999", status.getText().subSequence(layout.getLineStart(1), layout.getLineEnd(1)));
		assertTrue(layout.getHeight() <= status.getHeight() - status.getPaddingTop() - status.getPaddingBottom());
	}

	private TextView find(View view) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains("Best")) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
