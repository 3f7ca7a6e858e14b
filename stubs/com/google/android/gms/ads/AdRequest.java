// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not rebuilt here: only the members the code calls.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}

}
