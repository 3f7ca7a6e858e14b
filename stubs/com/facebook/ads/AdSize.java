// Stand-in for the Audience Network SDK (com.facebook.ads), which is not rebuilt here: only the members the code calls.
package com.facebook.ads;

/**
 * Banner height in dp; a banner takes the full width of its parent.
 */
public class AdSize {

	public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
	public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

	final int height;

	AdSize(int height) {
		this.height = height;
	}

}
