// Plain stand-in for the Facebook Audience Network SDK (not served here): no network, no fill.
package com.facebook.ads;

import android.content.Context;

/**
 * A native ad that never loads: loadAd requests nothing and the listener is never called.
 */
public class NativeAd implements Ad {

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
    }

    public void loadAd() {
    }
}
