// Plain stand-in for the Google Mobile Ads SDK (not served here): no network, no fill.
package com.google.android.gms.ads;

/**
 * A banner size in dp.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
