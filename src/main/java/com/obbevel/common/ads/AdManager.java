/*
 * Wraps an AdRotator for one activity. The constructor hands the game's unit ids to AdRotator,
 * builds a hidden ViewFlipper for the rotating banner and starts the rotation at once.
 * attachBanner pins that flipper to the bottom of a layout, and destroy ends the rotation. A
 * separate one-off banner goes into the game-over dialog, and a stored flag records whether the
 * menu ad was seen.
 */
package com.obbevel.common.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ads.provider.AdRotator;
import com.obbevel.common.settings.Settings;

/**
 * The game's entry to ads: a rotating bottom banner, interstitials, and the game-over banner.
 */
public class AdManager {

	Activity activity;
	String bannerId;
	String rewardedUnitId;
	Settings settings;
	ViewFlipper flipper;
	AdRotator rotator;

	/**
	 * The game's own units fill the no-floor tiers of the rotation. The activity's settings must be
	 * set before this runs.
	 */
	public AdManager(Activity activity, String bannerId, String interstitialId) {
		// These fields are static, so the ids apply to every AdRotator; they are set before this
		// manager's rotator is built.
		AdRotator.banner0Id = bannerId;
		AdRotator.interstitial0Id = interstitialId;
		this.activity = activity;
		this.bannerId = bannerId;
		// The cast requires the activity to be an ObbevelActivity.
		this.settings = ((ObbevelActivity) activity).settings;
		this.flipper = new ViewFlipper(activity);
		// Hidden until AdRotator.showBanner shows a loaded banner (never when ads are off).
		flipper.setVisibility(View.GONE);
		this.rotator = new AdRotator(activity, settings, flipper);
		rotator.startRotation();
	}

	public void attachBanner(RelativeLayout layout) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(flipper, params);
	}

	public void showInterstitial() {
		rotator.showInterstitial();
	}

	public void destroy() {
		rotator.destroy();
	}

	/** Kept only: no rewarded ad is shown in this app. */
	public void setRewardedUnit(String unitId) {
		this.rewardedUnitId = unitId;
	}

	public boolean isMenuAdSeen() {
		// onMenuOpened writes this same key, so once set it stays true across launches.
		return settings.getBoolean("menu_ad_seen", false);
	}

	public void onMenuOpened() {
		settings.putBoolean("menu_ad_seen", true);
	}

	/**
	 * Adds a centred banner to the layout; screens of 480 px or narrower get none, and so does a
	 * game without ads.
	 */
	public void attachDialogBanner(final LinearLayout layout) {
		if (ObbevelActivity.noAds || settings.isAdFree()) return;
		final AdBannerLoader loader = new AdBannerLoader();
		// The loader's container is added only when the loader reports ready, so until then the
		// layout has no banner.
		loader.loadBanner(activity, new AdBannerLoader.Listener() {
			@Override
			public void onReady() {
				layout.addView(loader.container);
			}
		}, activity.getResources().getDisplayMetrics().widthPixels, bannerId, false);
	}

	/** 50 dp in pixels. */
	public static int getBannerHeight(Context context, DisplayMetrics dm) {
		// Example: a density of 2.0 gives 100 px; the cast cuts off any fraction.
		return (int) (50 * dm.density);
	}

}
