/*
 * Offers the user an app update, usually once. checkForUpdate gates on stored values, and
 * startUpdateCheck marks the check as done and then runs fetchUpdateInfo on a background thread.
 * That method queries a remote endpoint and parses the reply into UpdateInfo. When an update is
 * available, showUpdateOffer posts showUpdateDialog to this object's Handler, and the dialog is
 * sized from the screen width. Accepting records the installed version code and opens a store page
 * picked by market. The Settings keys "updatechecked", "update_offered" and "update_accepted"
 * carry this state across runs.
 */
package com.obbevel.common.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbevel.common.GameHost;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.settings.Settings;
import com.obbevel.common.tracking.Tracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.util.DialogHelper;
import com.obbevel.common.util.LayoutHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

public class UpdateChecker {

	GameHost contextProvider = null;
	Settings settings = null;
	/**
	 * The Handler is bound to the looper of the thread that builds this object. showUpdateOffer
	 * depends on that to move dialog work off the network thread, so construct this on the UI
	 * thread.
	 */
	Handler handler = new Handler();


	public UpdateChecker(Settings settings, GameHost contextProvider) {
		this.settings = settings;
		this.contextProvider = contextProvider;
	}

	@SuppressLint("InlinedApi")
	private void showUpdateDialog(final UpdateInfo update) {
		
		// The count goes up before the dialog is built, so checkForUpdate's offered-below-1 gate
		// closes even if building the dialog fails later.
		settings.putInt("update_offered",settings.getInt("update_offered", 0)+1);

		ActivityTracker activityTracker = ActivityTracker.getInstance();

		final GameHost provider = activityTracker.getHost();
		final Dialog dialog = new Dialog(provider.getContext(), android.R.style.Theme_Translucent);
        DisplayMetrics dm = new DisplayMetrics();
		((Activity) provider.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.connecterror);

		// Sizes scale from the screen width. For w = 1080, integer math gives 1080*11/14 = 848,
		// and times 1.15 that is 975 wide. 1080*8.8/9*1.15 gives about 1214 tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (w*11/14 * 1.15f),
				(int) (w*8.8 / 9 * 1.15f));

		LinearLayout root = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
		
		
		dialog.getWindow().setLayout(
				(int) (w*11/14 * 1.15f),
				(int) (w*8.8 / 9 * 1.15f));
	
		

		params.gravity = Gravity.CENTER;

		dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(params);

		AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_title);
		
		title.setTextSize(200.f);
		title.setTypeface(activityTracker.getHost().getTypeface());
		title.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (w*11/14 * 1.15f),
				(int) (w / 8 * 1.15f)));
		title.setPadding(w /15, w /50, w /15, w /40);
		title.setGravity(Gravity.LEFT);
		title.setText(R.string.update_title);

		AutoResizeTextViewNew textView = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_text);
		textView.setSingleLine(false);
		textView.setTextSize((int) (w / 15.f));
		textView.setShadowLayer(0,0,0,Color.TRANSPARENT);
		LinearLayout.LayoutParams textPar = new LinearLayout.LayoutParams(
				(int) (w*10/13 * 1.15f),
				(int) (w / 1.6 * 1.15f)

				);
		textView.setPadding(w/30, 0, w/30, 0);
		textView.setLayoutParams(textPar);
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(activityTracker.getHost().getTypeface());
		textView.setText(R.string.update_text);

		

		Button btnDownload = (Button) dialog.findViewById(R.id.error_close);
		btnDownload.setText(R.string.offer_but_download);
		btnDownload.setTypeface(activityTracker.getHost().getTypeface());
		btnDownload.setGravity(Gravity.CENTER);
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Storing the installed version code makes checkForUpdate skip later checks
					// while that same version is installed. If the package lookup fails, nothing
					// is stored and the click still proceeds.
					settings.putInt("update_accepted",getVersionCode());
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				Tracker.getInstance().trackEvent(Tracker.Category.FEATURE, Tracker.Feature.UPDATE, Tracker.Action.ACCEPT, 0);
				// The store URL is resolved at click time from the market carried by UpdateInfo.
				String url=buildStoreUrl(update);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// If no app can handle the URI, the error is logged and the dialog is still
				// dismissed.
				try {
					contextProvider.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

				dialog.dismiss();

			}
		});
		btnDownload.setLayoutParams(LayoutHelper.getButtonParams(dm));
		btnDownload.setTextSize(((ObbevelActivity) activityTracker.getHost()).getButtonTextSize(btnDownload));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		DialogHelper.show(dialog);

		// The global dialog flag is set only when the host context is an ObbevelActivity.
		if (contextProvider.getContext() instanceof ObbevelActivity) ObbevelActivity.dialogShown = true;

	}


	private void startUpdateCheck() {

		// The flag is set before the thread starts, so a failed fetch still counts as checked
		// until resetUpdateCheck clears it.
		settings.putBoolean("updatechecked", true);

		new Thread(new Runnable() {

			@Override
			public void run() {
				fetchUpdateInfo();
			}
		}).start();
	}


	private static String getLanguageCode() {

		// Russian, Ukrainian and Belarusian locales all map to "ru". Any other locale returns its
		// own code, so "de" stays "de".
		String languageKey = "ru";

		if (!"ru".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			if (!"uk".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
				if (!"be".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					return Locale.getDefault().getLanguage();
				} else {
					return languageKey;
				}
			} else {
				return languageKey;
			}
		} else {
			return languageKey;
		}
	}

	/**
	 * The "\\A" delimiter matches only the start of input, so next() returns the whole stream as
	 * one token. An empty stream makes next() throw, and fetchUpdateInfo's catch absorbs that.
	 * Closing the Scanner also closes the stream.
	 */
	public String readStream(InputStream is) {
		try (Scanner s = new Scanner(is).useDelimiter("\\A")) {
			return s.next();
		}
	}

	/**
	 * A check starts only when all three conditions hold: no check has been done yet, the
	 * installed version differs from the accepted one (-1 means never accepted), and no offer has
	 * been made. Any exception, such as a failed package lookup, is printed and no check starts.
	 */
	public void checkForUpdate() {
		try {
			if (!settings.getBoolean("updatechecked", false) && getVersionCode() != settings.getInt("update_accepted", -1) &&
					settings.getInt("update_offered", 0) < 1) {
				startUpdateCheck();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * This is called from the fetch thread, and posting moves dialog creation onto the Handler's
	 * thread.
	 */
	public void showUpdateOffer(final UpdateInfo update) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showUpdateDialog(update);
			}
		});
	}

	public int getVersionCode() throws PackageManager.NameNotFoundException {
		return   contextProvider.getContext().getPackageManager().getPackageInfo(
				contextProvider.getContext().getPackageName(), 0).versionCode;
	}

	protected String buildStoreUrl(UpdateInfo update) {
		return
                "samsung".equals(update.getMarket())?
                        "samsungapps://ProductDetail/" + contextProvider.getContext().getPackageName() :

                "slideme".equals(update.getMarket())?
                        "sam://details?id=" + contextProvider.getContext().getPackageName() :
                        "amazon".equals(update.getMarket())?
                                "http://www.amazon.com/gp/product/" + update.getProductId() :
                                "market://details?id=" + contextProvider.getContext().getPackageName();
	}

	/**
	 * Clearing the flag lets the next checkForUpdate query again, still subject to the offered and
	 * accepted gates.
	 */
	public void resetUpdateCheck() {
        if (settings != null) {
            settings.putBoolean("updatechecked", false);
        }
	}


	protected void fetchUpdateInfo() {
		try {
			// The query string carries the package name, market name, mapped language code and
			// installed version code.
			URL updateURL = new URL("http://updates.example/wp-content/booster/index.php?" +
					"id=" + contextProvider.getContext().getPackageName() +
					"&market=" + MarketInfo.getMarketName(contextProvider.getContext()) +
					"&lang=" + getLanguageCode() + 
					"&version=" + contextProvider.getContext().getPackageManager().getPackageInfo(contextProvider.getContext().getPackageName(), 0).versionCode);
			HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// The whole response body goes to UpdateInfo.parse. A null result, or one not marked
			// available, shows nothing.
			final UpdateInfo update = UpdateInfo.parse(readStream(conn.getInputStream()));
			System.err.println("param="+update);
			if ((update != null) && (update.isAvailable())) {
				showUpdateOffer(update);
			}

		} catch (Exception e) {
			// Network, parsing and package lookup failures all end here and are only logged.
			System.err.println("Error on ad remove info load:" + e.getMessage());
			e.printStackTrace();
		}
	}





}
