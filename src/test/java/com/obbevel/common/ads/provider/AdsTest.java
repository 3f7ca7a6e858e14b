/*
 * Robolectric tests for AdRotator's banner and interstitial rotation inside Quazzle. start seeds
 * the preferences, builds the activity (optionally restoring a saved Bundle) and reads the private
 * rotator of the activity's AdManager by reflection; the helpers change a queued banner's unit id,
 * read the banner the flipper shows and search a view tree for an AdView. Time moves only through
 * idle, which advances the main looper clock, so every delay asserted below is virtual time.
 */
package com.obbevel.common.ads.provider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ads.AdManager;
import com.obbevel.quazzle.Quazzle;
import com.obbevel.quazzle.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	AdRotator r;
	ActivityController<Quazzle> c;

	void start(Bundle b) {
		prefs().putInt("played_count", 1).commit();
		c = Robolectric.buildActivity(Quazzle.class);
		if (b == null) c.setup(); else c.setup(b);
		r = (AdRotator) get(c.get().ads, AdManager.class, "rotator");
	}

	/**
	 * Reads a declared field of class k even when private, wrapping any reflection failure in an
	 * Error so tests need no checked exceptions.
	 */
	Object get(Object o, Class<?> k, String n) {
		try {
			java.lang.reflect.Field f = k.getDeclaredField(n);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	SharedPreferences.Editor prefs() { return RuntimeEnvironment.getApplication().getSharedPreferences("quazzle", 0).edit(); }
	void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
	/**
	 * Changes one queued AdMob banner's unit id; the tests switch between "" and "u" to steer
	 * which banner the rotator settles on.
	 */
	void unit(int i, String id) { ((AdmobBannerAd) r.bannerQueue.get(i)).adView.setAdUnitId(id); }
	/**
	 * Child 0 of the flipper is taken as the banner on show.
	 */
	View shown() { return r.flipper.getChildAt(0); }
	View view(int i) { return (View) r.bannerQueue.get(i).getView(); }

	AdView find(View v) {
		AdView a = v instanceof AdView ? (AdView) v : null;
		// Depth-first search that stops at the first AdView; null for a tree with none.
		for (int i = 0; a == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			a = find(((ViewGroup) v).getChildAt(i));
		return a;
	}

	@Test
	public void bannerRotation() {
		String old = AdRotator.banner100Id;
		// banner100Id is static, so it is saved here and restored in finally for other tests.
		AdRotator.banner100Id = "";
		try {
			start(null);
			assertSame(c.get().findViewById(R.id.adLayout), r.flipper.getParent());
			// getRule gives 0 for an unset rule, so nonzero means the flipper is pinned to the
			// bottom of adLayout.
			assertNotEquals(0, ((RelativeLayout.LayoutParams) r.flipper.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
			// Right after setup the second queued banner is on show.
			assertSame(view(1), shown());
			assertEquals(View.VISIBLE, r.flipper.getVisibility());
			unit(0, "u");
			idle(109000);
			// After 109 s, idles one millisecond at a time, up to two seconds, until the first
			// banner, now with unit id u, is on show.
			for (int t = 0; t < 2000 && shown() != view(0); t++) idle(1);
			assertSame(view(0), shown());
			// The queue holds at least six banners; all of them lose their unit id here.
			for (int i = 0; i < 6; i++) unit(i, "");
			idle(160000);
			unit(1, "u");
			// Restoring the second banner's unit id makes it take over exactly 20 s later: the
			// first is still shown at 19,999 ms and the second at 20,000 ms.
			idle(19999);
			assertSame(view(0), shown());
			idle(1);
			assertSame(view(1), shown());
		} finally {
			AdRotator.banner100Id = old;
		}
	}

	@Test
	public void interstitial() {
		String old = AdRotator.interstitial200Id;
		AdRotator.interstitial200Id = "";
		try {
			start(null);
			// With interstitial200Id cleared, the second queued interstitial is pending after
			// setup.
			assertSame(r.interstitialQueue.get(1), r.getPendingInterstitial());
			idle(100);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			((AdmobInterstitialAd) r.interstitialQueue.get(0)).interstitialAd.setAdUnitId("u");
			// After dismissal the pending interstitial becomes queue entry 0, which now has a unit
			// id.
			d.dismiss();
			idle(0);
			assertSame(r.interstitialQueue.get(0), r.getPendingInterstitial());
			// Clicking menu item id 1 brings up a fresh interstitial dialog, distinct from the
			// dismissed one.
			shadowOf(c.get()).clickMenuItem(1);
			idle(0);
			assertNotSame(d, ShadowDialog.getLatestDialog());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			AdRotator.interstitial200Id = old;
		}
	}

	AdView gameOverBanner() {
		Bundle b = new Bundle();
		// Saves 8 rows of 7 cells keyed "row x col"; cell (r, c) is filled unless c equals r % 7,
		// so each row has one gap and no two gaps touch, leaving no room for any four-cell figure
		// and sending the restored game straight to game over.
		for (int k = 0; k < 56; k++) b.putBoolean(k / 7 + "x" + k % 7, k % 7 != k / 7 % 7);
		start(b);
		idle(100);
		AdView a = null;
		// Keeps the first AdView found in any shown dialog, or null.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (a == null) a = find(d.getWindow().getDecorView());
		return a;
	}

	@Test
	public void dialogBannerWideOnly() {
		// At the default screen size the game-over dialog carries no banner, though more than one
		// dialog is shown.
		assertNull(gameOverBanner());
		assertTrue(ShadowDialog.getShownDialogs().size() > 1);
		// A 600 dp wide qualifier makes the game-over dialog include a centered banner with the
		// expected unit id.
		RuntimeEnvironment.setQualifiers("w600dp-h900dp");
		AdView a = gameOverBanner();
		assertEquals(Gravity.CENTER, ((LinearLayout) a.getParent()).getGravity());
		assertEquals("ca-app-pub-0000000000000000/0000000001", get(a, AdView.class, "adUnitId"));
	}

	/**
	 * No ads means: the flipper is not visible, no interstitial is pending, start shows no new
	 * dialog and the game-over dialog holds no AdView.
	 */
	void noAdsShown() {
		int dialogs = ShadowDialog.getShownDialogs().size();
		start(null);
		idle(200);
		assertNotEquals(View.VISIBLE, r.flipper.getVisibility());
		assertNull(r.getPendingInterstitial());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		c.get().showGameOver();
		idle(100);
		assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void adFreeAndNoAds() {
		RuntimeEnvironment.setQualifiers("w600dp-h900dp");
		// noAds is static, so it is reset in finally.
		ObbevelActivity.noAds = true;
		try {
			noAdsShown();
		} finally {
			ObbevelActivity.noAds = false;
		}
		// The stored ad_free preference turns ads off the same way as noAds.
		prefs().putBoolean("ad_free", true).commit();
		noAdsShown();
	}

	@Test
	public void destroyRemovesAds() {
		start(null);
		View v = shown();
		// Destroying the activity detaches the shown banner; idling 200 s afterwards runs any
		// timers still pending, and the test fails if one throws.
		c.pause().stop().destroy();
		assertNull(v.getParent());
		idle(200000);
	}

	@Test
	public void failureMovesOnDelayCaps() {
		start(null);
		boolean[] vis = {true};
		// Records the last visibility the rotator reports.
		r.visibilityListener = v -> vis[0] = v;
		r.onBannerFailed(null);
		r.onInterstitialFailed(null);
		// After both failures the banner area is hidden, view(1) is still the one shown and
		// interstitial entry 1 is pending.
		idle(0);
		assertFalse(vis[0]);
		assertSame(view(1), shown());
		assertSame(r.interstitialQueue.get(1), r.getPendingInterstitial());
		// With bannerIndex 5, the last of the six banners, each failure adds 10 s to the retry
		// delay up to a 300 s cap: failures 30 and 31 both give 300000.
		for (int k = 1; k <= 31; k++) {
			r.bannerIndex = 5;
			r.onBannerFailed(null);
			assertEquals(Math.min(k, 30) * 10000, r.bannerRetryDelay);
		}
	}

	/**
	 * Shows banner 3 with the rotator at the given index and checks that it stays exactly ms
	 * before banner 0 replaces it.
	 */
	void refreshAfter(int index, long ms) {
		r.bannerIndex = index;
		r.showBanner(r.bannerQueue.get(3));
		idle(ms - 1);
		assertSame(view(3), shown());
		idle(1);
		assertSame(view(0), shown());
	}

	@Test
	public void shownBannerRefreshes() {
		start(null);
		// With a 50 s retry delay, a banner shown at index 2 refreshes after 40 s, and at index 5
		// after the 50 s retry delay.
		r.bannerRetryDelay = 50000;
		refreshAfter(2, 40000);
		refreshAfter(5, 50000);
	}
}
