/*
 * Runs a waterfall of banner and interstitial ad sources. startRotation builds two ordered queues
 * and loads the head of each. Each item reports back through showBanner or onBannerFailed, and
 * through setPendingInterstitial or onInterstitialFailed. A failure moves the index on to the next
 * item. Failing past the end schedules a restart from the head after a delay, and for banners that
 * delay grows 10 seconds per round. A shown banner stays up for its timeout plus the current extra
 * delay, then rotation restarts from the head. Every Handler here is created on the calling
 * thread, so calls should come from the UI thread.
 */
package com.obbevel.common.ads.provider;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ViewFlipper;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class AdRotator {

	// Facebook placement ids; an empty id leaves that slot out of the rotation
	public static String fbInterstitial1Id = "";
	public static String fbInterstitial2Id = "";
	public static String fbInterstitial3Id = "";
	public static String fbBanner1Id = "";
	public static String fbBanner2Id = "";
	public static String fbBanner3Id = "";
	public static String spareInterstitialId = "";
	public static String spareBannerId = "";
	public static String zeroBannerId = "";
	public static String appId = "YOUR_ADMOB_APP_ID";
	public static String banner25Id = "YOUR_BANNER_25_AD_UNIT_ID";
	public static String banner10Id = "YOUR_BANNER_10_AD_UNIT_ID";
	public static String banner0Id = "YOUR_BANNER_0_AD_UNIT_ID";
	public static String banner50Id = "YOUR_BANNER_50_AD_UNIT_ID";
	public static String banner100Id = "YOUR_BANNER_100_AD_UNIT_ID";
	public static String interstitial0Id = "YOUR_INTERSTITIAL_0_AD_UNIT_ID";
	public static String interstitial20Id = "YOUR_INTERSTITIAL_20_AD_UNIT_ID";
	public static String interstitial50Id = "YOUR_INTERSTITIAL_50_AD_UNIT_ID";
	public static String interstitial100Id = "YOUR_INTERSTITIAL_100_AD_UNIT_ID";
	public static String interstitial200Id = "YOUR_INTERSTITIAL_200_AD_UNIT_ID";
	
	Activity activity;
	ViewFlipper flipper;
	View currentView;
	/**
	 * Extra milliseconds added to banner restarts and display time. It grows in 10000 steps while
	 * below 300000, so it tops out at 300000. showBanner resets it to 0 for any banner except the
	 * last.
	 */
	int bannerRetryDelay = 0;
	
	List<AdItem> bannerQueue;
	List<InterstitialItem> interstitialQueue;
	List<Releasable> releasables;
	
	InterstitialItem pendingInterstitial = null;
	boolean adsDisabled = false;
	boolean reserved = false;
	/**
	 * Index of the banner currently being tried. Failure handling compares it with size()-1 to
	 * decide between moving on and restarting.
	 */
	int bannerIndex = 0;
	int interstitialIndex = 0;
	int unusedCounter = 0;
	/**
	 * When true, no delayed restarts are scheduled and requestBanner does nothing.
	 */
	boolean stopped = false;
	boolean longBannerShown = false;
	
	AdVisibilityListener visibilityListener;
	
	Settings settings;
	
	public AdRotator(Activity activity, Settings settings, ViewFlipper flipper) {
		this.activity = activity;
		this.settings = settings;
		this.flipper = flipper;
	}
	
	
	/**
	 * The listener is attached only on an item's first load, since markShown flags it, so reloads
	 * reuse it. If load throws, the next item is tried; on the last item a restart from index 0
	 * runs 10 seconds later.
	 */
	private void loadInterstitial(final InterstitialItem item) {
		if (item == null) return;
		if (! item.isShown()) {
			prepareInterstitial(item);
		}
		try {
			item.load();
		} catch (Exception e) {
			// Try next
			if (interstitialIndex >= interstitialQueue.size() - 1) {
				// Restart
				if (! stopped) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							interstitialIndex = 0;
							loadInterstitial(interstitialQueue.get(interstitialIndex));
						}
					}, 10000);
				}
			} else {
				interstitialIndex++;
				loadInterstitial(interstitialQueue.get(interstitialIndex));
			}
		}
	}
	
	private void prepareBanner(final AdItem item) {
		item.attachListener(this);
		item.markShown();
	}
	
	private void prepareInterstitial(final InterstitialItem item) {
		item.attachListener(this);
		item.markShown();
	}
	
	
	/**
	 * Mirrors loadInterstitial, but a restart after the last item goes through requestBanner,
	 * which resets bannerIndex. Example: with the delay at 20000, the retry fires after 30000 ms
	 * and the delay becomes 30000.
	 */
	private void loadBanner(final AdItem item) {
		
		if (item == null) return;
		if (! item.isShown()) {
			prepareBanner(item);
		}
		try {
			item.load();
		} catch (Exception e) {
			// Try next
			if (bannerIndex >= bannerQueue.size() - 1) {
				// Restart
				if (! stopped) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							requestBanner(bannerQueue.get(0));
						}
					}, 10000 + bannerRetryDelay);
					
					if (bannerRetryDelay < 300000) bannerRetryDelay += 10000;
				}
			} else {
				bannerIndex++;
				loadBanner(bannerQueue.get(bannerIndex));
			}
		}
	}

	/**
	 * Reloads the current view for either SDK; any other view type is ignored.
	 */
	public void refreshBanner() {
		if (currentView instanceof com.google.android.gms.ads.AdView) {
			
			final AdRequest request = new AdRequest.Builder().build();
			
			((com.google.android.gms.ads.AdView) currentView).loadAd(request);
			
		}
		else if (currentView instanceof AdView) {
			((AdView) currentView).loadAd();
		}
	}
	
	public void setAdMobView(com.google.android.gms.ads.AdView view) {
		currentView = view;
	}
	
	/**
	 * Items call this from their load callbacks. When ads are off it returns before scheduling
	 * anything, so banner rotation stops until requestBanner is called again.
	 */
	public void showBanner(AdItem item) {
		
		if (ObbevelActivity.noAds || settings.isAdFree()) return;
		
		flipper.removeAllViews();
		flipper.setVisibility(View.VISIBLE);
		flipper.addView((View) item.getView());
		currentView = (View) item.getView();

		// A timeout of 60000 ms or more counts as a long banner, so the 150000 ms slot does and
		// the 40000 ms one does not.
		setLongBannerShown(item.getTimeoutMs() >= 60000);
		
		// Count down
		if (bannerIndex >= bannerQueue.size() - 1) {
			// Add slowdown
			if (bannerRetryDelay < 300000) {
				bannerRetryDelay += 10000;
			}
		} else {
			bannerRetryDelay = 0;
			bannerIndex = 0;
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setLongBannerShown(false);
				requestBanner(bannerQueue.get(0));
			}
		}, item.getTimeoutMs() + bannerRetryDelay);
		
	}
	
	
	/**
	 * Only the latest loaded interstitial is kept. In ads-off mode none is stored, so
	 * showInterstitial does nothing.
	 */
	public void setPendingInterstitial(InterstitialItem item) {
		if (ObbevelActivity.noAds || settings.isAdFree()) return;
		pendingInterstitial = item;
	}
	
	void setLongBannerShown(boolean banner) {
		longBannerShown = banner;
	}
	
	public View getCurrentView() {
		return currentView;
	}
	
	
	/**
	 * Reports ads as hidden, then tries the next banner. At the end of the queue it schedules a
	 * restart from the head after 10000 ms plus the growing delay.
	 */
	public void onBannerFailed(AdItem item) {
		
		if (visibilityListener != null) {
			visibilityListener.onVisibilityChanged(false);
		}

		if (bannerIndex >= bannerQueue.size() - 1) {
			// Restart
			if (! stopped) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestBanner(bannerQueue.get(0));
				}
			}, 10000 + bannerRetryDelay);
			
			if (bannerRetryDelay < 300000) bannerRetryDelay += 10000;
			}
		} else {
			bannerIndex++;
			loadBanner(bannerQueue.get(bannerIndex));
		}
	}
	
	
	/**
	 * Works like onBannerFailed, except the restart delay is a fixed 10 seconds and the index is
	 * reset inside the delayed task.
	 */
	public void onInterstitialFailed(InterstitialItem item) {
		if (interstitialIndex >= interstitialQueue.size() - 1) {
			// Restart
			if (! stopped) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					interstitialIndex = 0;
					loadInterstitial(interstitialQueue.get(interstitialIndex));
				}
			}, 10000);
			}
		} else {
			interstitialIndex++;
			loadInterstitial(interstitialQueue.get(interstitialIndex));
		}
	}
	
	public Object getPendingInterstitial() {
		return pendingInterstitial;
	}
	
	/**
	 * Posting runs the load on a later turn of the message loop, outside the caller's stack, which
	 * may be an SDK callback. Resetting bannerIndex makes each restart count failures from the
	 * top.
	 */
	public void requestBanner(final AdItem item) {

		if (! stopped) {

			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					bannerIndex = 0;
					loadBanner(item);
				}
			});
		}
	}
	
	
	/**
	 * Facebook slots with empty ids are skipped, so the banner queue holds 6 to 9 items and the
	 * interstitial queue 5 to 8. All index checks use size()-1 for that reason.
	 */
	public void startRotation() {
		
		// Prepare banners
		bannerQueue = new ArrayList<AdItem>() {{
			if (! fbBanner1Id.equals("")) add(new FacebookBannerAd("FBADID1", activity, fbBanner1Id, 140000));
			add(new AdmobBannerAd("AD100", activity, banner100Id, 150000));
			if (! fbBanner2Id.equals("")) add(new FacebookBannerAd("FBADID2", activity, fbBanner2Id, 120000));
			add(new AdmobBannerAd("AD50", activity, banner50Id, 110000));
			if (! fbBanner3Id.equals("")) add(new FacebookBannerAd("FBADID3", activity, fbBanner3Id, 80000));
			add(new AdmobBannerAd("AD25", activity, banner25Id, 70000));
			add(new AdmobBannerAd("AD10", activity, banner10Id, 40000));
			add(new AdmobBannerAd("AD0", activity, banner0Id, 25000));
			add(new AdmobBannerAd("ADZero", activity, zeroBannerId, 10000));
		}};
		
		bannerIndex = 0;
		loadBanner(bannerQueue.get(0));
		// The head item's view is placed right away, before it has loaded; showBanner later
		// replaces the flipper's content.
		flipper.addView((View) bannerQueue.get(0).getView());
		currentView = (View) bannerQueue.get(0).getView();
		

		
		// Interstitials
		interstitialQueue = new ArrayList<InterstitialItem>() {{
			if (! fbInterstitial1Id.equals("")) add(new FacebookInterstitialAd("FBINID1", activity, fbInterstitial1Id));
			add(new AdmobInterstitialAd("IN200", activity, interstitial200Id));
			if (! fbInterstitial2Id.equals("")) add(new FacebookInterstitialAd("FBINID2", activity, fbInterstitial2Id));
			add(new AdmobInterstitialAd("IN100", activity, interstitial100Id));
			if (! fbInterstitial3Id.equals("")) add(new FacebookInterstitialAd("FBINID3", activity, fbInterstitial3Id));
			add(new AdmobInterstitialAd("IN50", activity, interstitial50Id));
			add(new AdmobInterstitialAd("IN20", activity, interstitial20Id));
			add(new AdmobInterstitialAd("IN0", activity, interstitial0Id));
		}};
		
		interstitialIndex = 0;
		loadInterstitial(interstitialQueue.get(0));
	}
	
	public void showInterstitial() {
		if (pendingInterstitial != null && isInterstitialReady()) {
            pendingInterstitial.show();
        }
    }
	
	public boolean isInterstitialReady() {
		return pendingInterstitial != null ? pendingInterstitial.isReady() : false;
	}

	
	/**
	 * Interstitial close callbacks call this, so a fresh interstitial starts loading from the head
	 * for the next show.
	 */
	public void restartInterstitials() {
		interstitialIndex = 0;
		loadInterstitial(interstitialQueue.get(interstitialIndex));
	}


	
	/**
	 * Destroys every item and nulls its slot, so the rotator needs startRotation again, which
	 * rebuilds both queues, before it can be reused.
	 */
	public void destroy() {
		if (bannerQueue != null) {
			for (int i = 0; i < bannerQueue.size(); i++) {
				bannerQueue.get(i).destroy();
				bannerQueue.set(i, null);
			}
		}
		if (interstitialQueue != null) {
			for (int i = 0; i < interstitialQueue.size(); i++) {
				interstitialQueue.get(i).destroy();
				interstitialQueue.set(i, null);
			}
		}
		
		if (releasables != null) {
			for (int i = 0; i < releasables.size(); i++) {
				releasables.get(i).release();
				releasables.set(i, null);
			}
		}
		
	}

}
