// Stand-in for the Audience Network SDK (com.facebook.ads), which is not rebuilt here: only the members the code calls.
package com.facebook.ads;

public interface AdListener {

	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);

}
