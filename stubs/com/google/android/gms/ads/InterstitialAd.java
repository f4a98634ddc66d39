// Plain stand-in for the Google Mobile Ads SDK (not served here): no network, no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial that never fills: every load and every show ends in onAdFailedToLoad with
 * ERROR_CODE_NO_FILL, delivered later on the main thread.
 */
public class InterstitialAd {

    private AdListener adListener;

    // Nothing ever sets this, so isLoaded() is always false.
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports no fill to the listener set at call time; without a listener nothing happens.
     */
    public void loadAd(AdRequest adRequest) {
        postNoFill();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * There is never an ad to show, so this reports no fill like loadAd.
     */
    public void show() {
        if (!loaded) {
            postNoFill();
        }
    }

    private void postNoFill() {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }
}
