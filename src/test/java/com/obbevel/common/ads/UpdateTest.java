/*
 * Robolectric tests for UpdateChecker, its offer dialog and the store links it opens. launch
 * starts a local UpdateServer reporting a latest version and a product id, routes HTTP through it
 * as a proxy, seeds the quazzle preferences and starts Quazzle. offer polls the main looper until
 * a dialog with an error_close button shows, and download clicks that button and returns the URI
 * of the activity it starts. stop removes the server, proxy properties and the static dialogShown
 * flag after each test so the tests stay independent.
 */
package com.obbevel.common.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.settings.Settings;
import com.obbevel.quazzle.Quazzle;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	HttpServer server;

	// offered 1 keeps the launch's own check from asking
	Quazzle launch(int latest, int offered) throws Exception {
		server = UpdateServer.start(0, latest, "B00X");
		// Pointing http.proxyHost and http.proxyPort at the local server sends the checker's
		// plain-HTTP requests there without changing its URL; the port is read back from the
		// running server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		RuntimeEnvironment.getApplication().getSharedPreferences("quazzle", 0).edit()
				.putInt("played_count", 1).putInt("update_offered", offered).commit();
		return Robolectric.buildActivity(Quazzle.class).setup().get();
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// dialogShown is static and outlives each test's activity, so it is reset here.
		ObbevelActivity.dialogShown = false;
	}

	static Dialog offer(int tries) throws Exception {
		// The fetch finishes asynchronously, so each try runs the main looper's posted work, looks
		// for a showing offer dialog and waits 10 ms; 500 tries allow about five seconds.
		for (int i = 0; i < tries; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.error_close) != null) return d;
			Thread.sleep(10);
		}
		// null when no offer shows within the tries; offer(1) is the single look used to assert
		// that nothing was offered.
		return null;
	}

	static String download(Quazzle q) throws Exception {
		offer(500).findViewById(R.id.error_close).performClick();
		// The data string of the started activity intent is the store URL the callers check.
		return shadowOf(q).getNextStartedActivity().getDataString();
	}

	@Test
	public void launchOffersUpdateAndDownloadOpensStore() throws Exception {
		// A latest version of 2 and no earlier offer make the launch's own check show the dialog.
		Quazzle q = launch(2, 0);
		Dialog d = offer(500);
		assertEquals("Update available", ((TextView) d.findViewById(R.id.error_title)).getText().toString());
		assertEquals("Download", ((TextView) d.findViewById(R.id.error_close)).getText().toString());
		assertEquals("market://details?id=com.obbevel.quazzle", download(q));
		assertFalse(d.isShowing());
		// Accepting stores update_accepted and logs a Tracker feature line.
		assertEquals(1, q.settings.getInt("update_accepted", 0));
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.equals("FEATURE UPDATE ACCEPT 0")));
	}

	@Test
	public void checkForUpdateAsksOnlyPastItsGates() throws Exception {
		Quazzle q = launch(1, 1);
		Settings s = q.settings;
		AtomicInteger asks = new AtomicInteger();
		// Overriding fetchUpdateInfo counts asks without any network call.
		UpdateChecker c = new UpdateChecker(s, q) {
			@Override
			protected void fetchUpdateInfo() {
				asks.incrementAndGet();
			}
		};
		c.checkForUpdate(); // an offer was made
		s.putInt("update_offered", 0);
		s.putInt("update_accepted", 1);
		c.checkForUpdate(); // installed version accepted
		// A missing key would read as the default true, so updatechecked must be stored and false
		// after the gated calls.
		assertFalse(s.getBoolean("updatechecked", true));
		s.putInt("update_accepted", 0);
		// With no offer and no acceptance every gate passes: this call stores updatechecked and
		// asks.
		c.checkForUpdate();
		assertTrue(s.getBoolean("updatechecked", false));
		c.checkForUpdate(); // checked this launch
		// Waits up to two seconds for the asynchronous ask, then 100 ms more so a second ask, if
		// one were made, is counted before the check.
		for (int i = 0; i < 200 && asks.get() == 0; i++) Thread.sleep(10);
		Thread.sleep(100);
		// Exactly one of the four calls passed every gate.
		assertEquals(1, asks.get());
	}

	@Test
	public void storeUrlFollowsInstallerMarket() throws Exception {
		Quazzle q = launch(2, 0);
		// Consumes the launch's own offer first, so the loop below sees only its own dialogs.
		download(q);
		String[][] cases = {
				{"com.amazon.venezia", "http://www.amazon.com/gp/product/B00X"},
				{"com.sec.android.app.samsungapps", "samsungapps://ProductDetail/com.obbevel.quazzle"},
				{"com.slideme.sam.manager", "sam://details?id=com.obbevel.quazzle"}};
		for (String[] c : cases) {
			// The installer package decides the store URL: one store uses the product id B00X sent
			// by the server, the others the package name.
			q.getPackageManager().setInstallerPackageName(q.getPackageName(), c[0]);
			new UpdateChecker(q.settings, q).fetchUpdateInfo();
			assertEquals(c[1], download(q));
		}
		// checkActivities(true) makes starting an unresolvable activity fail, as with no store
		// app; after the click no further offer may be showing.
		shadowOf(q.getApplication()).checkActivities(true); // no store app
		new UpdateChecker(q.settings, q).fetchUpdateInfo();
		offer(500).findViewById(R.id.error_close).performClick();
		assertNull(offer(1));
	}

	@Test
	public void languageCodeMapsRuUkBeToRu() throws Exception {
		// getLanguageCode is not public and is static, hence reflection and invoke with a null
		// receiver.
		Method m = UpdateChecker.class.getDeclaredMethod("getLanguageCode");
		m.setAccessible(true);
		Locale before = Locale.getDefault();
		try {
			for (String l : new String[] {"ru", "uk", "be"}) {
				// Russian, Ukrainian and Belarusian all give ru; other languages keep their own
				// code, as German gives de.
				Locale.setDefault(new Locale(l));
				assertEquals("ru", m.invoke(null));
			}
			Locale.setDefault(Locale.GERMAN);
			assertEquals("de", m.invoke(null));
		} finally {
			// Restores the JVM default locale so later tests are unaffected.
			Locale.setDefault(before);
		}
	}

	@Test
	public void unavailableOrBadAnswerOffersNothing() throws Exception {
		Quazzle q = launch(1, 1);
		// The server's latest of 1 brings no offer.
		new UpdateChecker(q.settings, q).fetchUpdateInfo();
		assertNull(offer(1));
		// A second local server answers every path with an empty JSON object, a reply without any
		// fields.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", x -> {
			// The length 2 matches the two bytes of {}.
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("{}".getBytes());
			x.close();
		});
		bad.start();
		// Only the port changes; http.proxyHost still points at 127.0.0.1.
		System.setProperty("http.proxyPort", "" + bad.getAddress().getPort());
		new UpdateChecker(q.settings, q).fetchUpdateInfo();
		bad.stop(0);
		assertNull(offer(1));
	}
}
