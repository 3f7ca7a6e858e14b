/*
 * Puts one Google Mobile Ads banner view into a centered horizontal container, but only on screens
 * wider than 480 pixels. The ad request starts on the UI thread, and Listener.onReady is called
 * once the view is in the container. Only the ad listener's load callback sets the loaded flag, so
 * isLoaded and canShowNative show whether a banner really arrived. reset is the only code that
 * touches most of the other fields, and it only clears them.
 */
package com.obbevel.common.ads;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.settings.Settings;

import java.util.Vector;

public class AdBannerLoader {

	String placementName = null;
	String label = null;
	Vector<String> pendingItems = null;
	String nativeAdKey = null;
	String tag = null;
	String message = null;
	Dialog dialog = null;
	ImageView imageView = null;
	LinearLayout container = null;
	boolean loaded = false;
	
	public AdBannerLoader() {
		this.reset();
	}
	
	private void reset() {
		this.placementName = null;
		this.label = null;
		this.pendingItems = null;
		this.nativeAdKey = null;
		this.tag = null;
		this.message = null;
		this.dialog = null;
		this.imageView = null;
		this.container = null;
		this.loaded = false;
	}
	
	public void loadBanner(final Activity activity,
			final Listener listener,
			int screenWidth,
			String adId,
			boolean largeBanner) {
		
		// The flag is cleared before each attempt so an earlier success does not carry over.
		// Screens 480 pixels wide or less stay false, get no container and never receive onReady.
		loaded = false;
		if (screenWidth <= 480){
			loaded = false;
		}else{

			container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.CENTER);
			final AdView adView = new AdView(activity);
			final AdRequest request = new AdRequest.Builder().build();
			adView.setAdUnitId(adId);
			
			final AdListener adListener = new AdListener() {
		        @Override
		        public void onAdFailedToLoad(int errorCode) {
		            super.onAdFailedToLoad(errorCode);
		        }
		        
		        @Override
		        public void onAdLeftApplication() {
		        	
		        	super.onAdLeftApplication();
		        	
		        	Log.v("Ads", "not Loaded");
		        }

		        @Override
		        public void onAdLoaded() {
		        	
		            // This runs from the SDK callback, possibly well after loadBanner has
		            // returned, so isLoaded can flip from false to true later.
		            loaded = true;
		        	
		        	super.onAdLoaded();
		        	Log.v("Ads", "Loaded");
		        }
		    };
		    if (largeBanner) adView.setAdSize(AdSize.LARGE_BANNER); else adView.setAdSize(AdSize.BANNER);
			Runnable run = new Runnable() {
				@Override
				public void run() {
	
						// Exceptions from setting the listener or starting the load are swallowed,
						// so a failed start leaves loaded false and the caller gets no signal.
						try {
							adView.setAdListener(adListener);
							adView.loadAd(request);
						
						} catch (Exception e) {
	
						}
					}
	
					
			};
			
				activity.runOnUiThread(run);
	
			// The view is added and onReady fires right after the load is posted, before any ad
			// has arrived. Callers that need a real ad must check isLoaded.
			container.removeAllViews();
			container.addView(adView);
			listener.onReady();
		}
	}
	
	public boolean isLoaded(){
		return loaded;
	}
	
	/**
	 * Returns true whenever no banner has loaded or no key is set. Otherwise it returns the stored
	 * per-key impression flag, which defaults to false.
	 */
	public boolean canShowNative(Settings settings) {
		if (! loaded) return true;
		if (nativeAdKey == null) return true;
		return (settings.getBoolean("nativead_impression_" + nativeAdKey, false));
	}

	public static interface Listener {
		public void onReady();
	}


}
