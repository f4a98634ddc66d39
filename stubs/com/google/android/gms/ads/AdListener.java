// Plain stand-in for the Google Mobile Ads SDK (not served here): no network, no fill.
package com.google.android.gms.ads;

/**
 * Callbacks of an interstitial or banner. Every method is empty, so callers override only the
 * ones they need.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
