/*
 * Wraps one Google Mobile Ads interstitial as an InterstitialItem. A successful load makes it the
 * rotator's pending interstitial, and a failure moves the rotator's queue on. Closing it restarts
 * interstitial loading from the head. isReady comes straight from the SDK's isLoaded.
 */
package com.obbevel.common.ads.provider;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialAd implements InterstitialItem {

    boolean shown = false;

    Activity activity;
    String adUnitId;
    String placementName;
    /**
     * Lets the anonymous listener hand this item, not the listener, back to the rotator.
     */
    InterstitialItem self;
    InterstitialAd interstitialAd;

    AdmobInterstitialAd(String placementName,
                        Activity activity,
                        String adUnitId) {

        this.placementName = placementName;
        this.activity = activity;
        this.adUnitId = adUnitId;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);

        self = this;
    }

    @Override
    public void markShown() {
        shown = true;
    }

    @Override
    public void attachListener(final AdRotator rotator) {

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                rotator.onInterstitialFailed(self);
            }

            @Override
            public void onAdLoaded() {
                // This replaces any earlier pending interstitial, so showInterstitial always uses
                // the most recently loaded one.
                rotator.setPendingInterstitial(self);
            }

            @Override
            public void onAdClosed() {

                super.onAdClosed();
                // Reloading after a close leaves a new interstitial pending for the next show.
                rotator.restartInterstitials();

            }
        });
    }

    @Override
    public boolean isShown() {
        return shown ;
    }

    @Override
    public void load() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isReady() {
        return interstitialAd.isLoaded();
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

}
