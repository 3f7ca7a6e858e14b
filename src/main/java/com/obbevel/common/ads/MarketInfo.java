/*
 * Maps the package name of the app's installer to a short store name. Three known installers have
 * their own names; any other installer, or none at all (null), falls back to the last name.
 */
package com.obbevel.common.ads;

import android.content.Context;

/**
 * Names the store that installed the app, from its installer package.
 */
public class MarketInfo {

	public static String getMarketName(Context c) {
		String installer = c.getPackageManager().getInstallerPackageName(c.getPackageName());
		if ("com.amazon.venezia".equals(installer)) return "amazon";
		if ("com.sec.android.app.samsungapps".equals(installer)) return "samsung";
		if ("com.slideme.sam.manager".equals(installer)) return "slideme";
		return "google";
	}

}
