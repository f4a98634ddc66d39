// Plain stand-in for the Google Mobile Ads SDK (not served here): no network, no fill.
package com.google.android.gms.ads;

/**
 * A banner size; the stand-in banners draw nothing, so it carries no dimensions.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
