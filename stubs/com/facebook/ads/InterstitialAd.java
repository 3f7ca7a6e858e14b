// Stand-in for the Audience Network SDK (com.facebook.ads), which is not rebuilt here: only the members the code calls.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * A full-screen ad: show opens a plain full-screen dialog and reports dismissed when it closes.
 */
public class InterstitialAd implements Ad {

	Context context;
	String placementId;
	InterstitialAdListener listener;
	boolean loaded = false;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (placementId == null || placementId.isEmpty()) {
			throw new IllegalStateException("The placement ID must be set before loadAd is called.");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded(InterstitialAd.this);
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(context);
		text.setText("Ad");
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onInterstitialDismissed(InterstitialAd.this);
				}
			}
		});
		// onInterstitialDisplayed is never called here, unlike the Audience Network SDK, which
		// reports it when the ad appears.
		dialog.show();
	}

	public void destroy() {
		listener = null;
		loaded = false;
	}

}
