/*
 * Wraps one Facebook Audience Network banner as an AdItem. The constructor picks, once, a 50 or 90
 * tall size based on the screen diagonal. Load success calls showBanner and errors call
 * onBannerFailed. Clicks report false and impressions report true to the rotator's visibility
 * listener.
 */
package com.obbevel.common.ads.provider;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBannerAd implements AdItem {
	long timeoutMs;
	AdItem self;
    AdView adView;
	String placementId;
	Activity activity;
	String placementName;
	boolean shown = false;
	
	FacebookBannerAd(
			String placementName,
			Activity activity,
			String placementId,
			long timeoutMs) {
		
		this.placementName = placementName;
        this.activity = activity;
		this.placementId = placementId;
		this.timeoutMs = timeoutMs;

		// isTablet reads the activity field, so the field must be assigned before this check runs.
		if (! isTablet()) {
			this.adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
		} else {
			this.adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_90);
		}
		
		self = this;
		
	}
	
    @Override
	public void markShown() {
		shown = true;
	}
	
	@Override
	public void attachListener(final AdRotator rotator) {

		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				rotator.onBannerFailed(self);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				rotator.showBanner(self);
			}

			@Override
			public void onAdClicked(Ad ad) {
				if (rotator.visibilityListener != null) {
					rotator.visibilityListener.onVisibilityChanged(false);
				}
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				if (rotator.visibilityListener != null) {
					rotator.visibilityListener.onVisibilityChanged(true);
				}
			}
		});
	}
	
	@Override
	public boolean isShown() {
		return shown ;
	}

	@Override
	public long getTimeoutMs() {
		return timeoutMs;
	}

	/**
	 * Computes the diagonal in inches from pixels divided by physical dpi on each axis. Example:
	 * 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches, a 5.2 inch diagonal, which is not a
	 * tablet.
	 */
	public boolean isTablet() {
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    float y = dm.heightPixels/dm.ydpi;
	    float x = dm.widthPixels/dm.xdpi;
	    double screenInches = Math.sqrt(x*x+y*y);
	    return screenInches >= 6.5d;
	}

	@Override
	public void load() {
        adView.loadAd();
	}

	@Override
	public void destroy() {
        adView.destroy();
	}

	@Override
	public Object getView() {
		return this.getAdView();
	}

	public AdView getAdView() {
		return adView;
	}

}
