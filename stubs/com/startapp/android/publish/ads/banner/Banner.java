// Plain stand-in for the StartApp SDK (not served here): no network, no fill.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * A banner that stays empty.
 */
public class Banner extends FrameLayout {

    public Banner(Activity activity) {
        super(activity);
    }
}
