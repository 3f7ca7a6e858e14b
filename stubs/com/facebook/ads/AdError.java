// Stand-in for the Audience Network SDK (com.facebook.ads), which is not rebuilt here: only the members the code calls.
package com.facebook.ads;

public class AdError {
}
