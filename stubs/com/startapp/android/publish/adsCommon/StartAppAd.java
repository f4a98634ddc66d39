// Plain stand-in for the StartApp SDK (not served here): no network, no fill.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * An interstitial that is never shown.
 */
public class StartAppAd extends Ad {

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode adMode) {
    }

    /**
     * Calls listener.adNotDisplayed(this) right away, before returning false.
     */
    public boolean showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
        return false;
    }
}
