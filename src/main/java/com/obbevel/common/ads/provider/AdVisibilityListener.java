/*
 * Banners call this with true on open or impression, and with false on failure, click or leaving
 * the app.
 */
package com.obbevel.common.ads.provider;

public interface AdVisibilityListener {

	void onVisibilityChanged(boolean adsVisible);
	
}
