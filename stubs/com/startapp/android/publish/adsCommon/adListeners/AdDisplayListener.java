// Plain stand-in for the StartApp SDK (not served here): no network, no fill.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

/**
 * Display callbacks of StartAppAd.showAd. Only adNotDisplayed is ever called here.
 */
public interface AdDisplayListener {

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
