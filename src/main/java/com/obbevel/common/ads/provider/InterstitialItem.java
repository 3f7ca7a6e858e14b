/*
 * The contract for one interstitial slot that AdRotator loads, holds as pending, then shows.
 */
package com.obbevel.common.ads.provider;

public interface InterstitialItem {
    boolean isReady();
	void attachListener(AdRotator adRotator);
	void markShown();
	boolean isShown();
	void load();
	void destroy();
	void show();
}
