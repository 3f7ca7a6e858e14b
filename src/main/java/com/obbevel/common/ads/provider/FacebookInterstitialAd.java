/*
 * Wraps one Facebook Audience Network interstitial as an InterstitialItem. A load makes it the
 * rotator's pending interstitial, and an error moves the rotator's queue on. Dismissal restarts
 * loading from the head. isReady comes from the SDK's isAdLoaded.
 */
package com.obbevel.common.ads.provider;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAd implements InterstitialItem {

    boolean shown = false;

    Activity activity;
    String placementId;
    String placementName;
    InterstitialItem self;
    InterstitialAd interstitialAd;

    FacebookInterstitialAd(String placementName,
                        Activity activity,
                        String placementId) {

        this.placementName = placementName;
        this.activity = activity;
        this.placementId = placementId;

		interstitialAd = new InterstitialAd(activity, placementId);

        self = this;
    }

    @Override
    public void markShown() {
        shown = true;
    }

    @Override
    public void attachListener(final AdRotator rotator) {

		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				// Replaces any earlier pending interstitial, so showing always uses the latest
				// loaded one.
				rotator.setPendingInterstitial(self);
			}

			@Override
			public void onError(Ad ad, AdError error) {
				rotator.onInterstitialFailed(self);
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Restarting after dismissal queues up a fresh interstitial for the next show.
				rotator.restartInterstitials();
			}


			// These callbacks are required by the listener interface and do nothing here.
			@Override public void onAdClicked(Ad ad) {}
			@Override public void onInterstitialDisplayed(Ad ad) {}
			@Override
			public void onLoggingImpression(Ad ad) {
			}

		});
	}
	
	@Override
	public boolean isShown() {
		return shown ;
	}

	@Override
	public void load() {
		interstitialAd.loadAd();
	}

	@Override
	public void destroy() {
    	interstitialAd.destroy();
	}

	@Override
	public boolean isReady() {
		return interstitialAd.isAdLoaded();
	}

	@Override
	public void show() {
		interstitialAd.show();
	}

}
