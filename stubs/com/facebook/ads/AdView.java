// Plain stand-in for the Facebook Audience Network SDK (not served here): no network, no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner that stays empty: loadAd requests nothing and the listener is never called.
 */
public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd() {
    }
}
