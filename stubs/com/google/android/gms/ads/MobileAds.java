// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not rebuilt here: only the members the code calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/**
	 * Does nothing, unlike the AdMob SDK, which starts itself up here.
	 */
	public static void initialize(Context context, String appId) {
	}

}
