// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not rebuilt here: only the members the code calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner that shows a plain grey box of its AdSize once loaded, and nothing before.
 */
public class AdView extends View {

	String adUnitId;
	AdSize adSize;
	AdListener listener;
	boolean loaded = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Throws IllegalStateException for an empty unit id; else reports loaded on the main looper.
	 */
	public void loadAd(AdRequest request) {
		if (adUnitId == null || adUnitId.isEmpty()) {
			throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
		}
		// The request is ignored and loading always succeeds, unlike the AdMob SDK, which fetches
		// an ad and can call onAdFailedToLoad.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				setBackgroundColor(Color.GRAY);
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.width == -1
				? MeasureSpec.getSize(widthMeasureSpec)
				: (int) (adSize.width * density);
		setMeasuredDimension(width, (int) (adSize.height * density));
	}

	public void destroy() {
		listener = null;
		loaded = false;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

}
