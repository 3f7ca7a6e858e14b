// Stand-in for the Audience Network SDK (com.facebook.ads), which is not rebuilt here: only the members the code calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner that shows a plain grey box of its AdSize once loaded, and nothing before.
 */
public class AdView extends View implements Ad {

	String placementId;
	AdSize adSize;
	AdListener listener;
	boolean loaded = false;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Throws IllegalStateException for an empty placement id; else reports loaded on the main looper.
	 */
	public void loadAd() {
		if (placementId == null || placementId.isEmpty()) {
			throw new IllegalStateException("The placement ID must be set before loadAd is called.");
		}
		// Loading needs no network here and always succeeds, unlike the Audience Network SDK,
		// which fetches an ad and can call onError instead.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				setBackgroundColor(Color.GRAY);
				if (listener != null) {
					listener.onAdLoaded(AdView.this);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (adSize.height * density));
	}

	public void destroy() {
		listener = null;
		loaded = false;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

}
