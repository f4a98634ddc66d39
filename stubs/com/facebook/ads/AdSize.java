// Plain stand-in for the Facebook Audience Network SDK (not served here): no network, no fill.
package com.facebook.ads;

/**
 * A banner size; only the 50 dp high banner is used.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
