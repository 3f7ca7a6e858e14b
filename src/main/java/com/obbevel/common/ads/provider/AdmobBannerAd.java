/*
 * Wraps one Google Mobile Ads smart banner as an AdItem. Its listener sends load success to
 * showBanner and failure to onBannerFailed, and passes open and leave events to the rotator's
 * visibility listener. The view is created once in the constructor and reused for every reload.
 */
package com.obbevel.common.ads.provider;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannerAd implements AdItem {
	long timeoutMs;
	/**
	 * Holds this object so the anonymous listener can pass the ad item, not itself, back to the
	 * rotator.
	 */
	AdItem self;
    AdView adView;
	String adUnitId;
	Activity activity;
	String placementName;
	boolean shown = false;
	
	AdmobBannerAd(
			String placementName,
			Activity activity,
			String adUnitId,
			long timeoutMs) {
		
		this.placementName = placementName;
        this.activity = activity;
		this.adUnitId = adUnitId;
		this.timeoutMs = timeoutMs;
		this.adView = new AdView(activity);
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(AdSize.SMART_BANNER);
		
		self = this;
		
	}
	
    @Override
	public void markShown() {
		shown = true;
	}
	
	@Override
	public void attachListener(final AdRotator rotator) {

		adView.setAdListener(
			new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// The rotator picks what to try next after a failure, including the delayed
					// restart at the end of the queue.
					rotator.onBannerFailed(self);
				}
				
				@Override
				public void onAdLeftApplication() {
	        	
	        		super.onAdLeftApplication();
	        		if (rotator.visibilityListener != null) {
	        			rotator.visibilityListener.onVisibilityChanged(false);
	        		}
				}
	
				@Override
				public void onAdLoaded() {
					// Show
					rotator.showBanner(self);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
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

	public AdView getAdView() {
		return adView;
	}

	@Override
	public void load() {
        // Each call builds a new request. Results come back through the listener the rotator
        // attached on first load.
        adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void destroy() {
        adView.destroy();
	}

	@Override
	public Object getView() {
		return this.getAdView();
	}
	
}
