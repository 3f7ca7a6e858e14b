// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not rebuilt here: only the members the code calls.
package com.google.android.gms.ads;

/**
 * Banner size in dp.
 * A width of -1 means the full width of the parent.
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);
	/**
	 * The height is fixed at 50 here; the AdMob smart banner picks its height from the screen
	 * size.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
