// Plain stand-in for the Google Mobile Ads SDK (not served here): no network, no fill.
package com.google.android.gms.ads;

/**
 * An empty request; it carries nothing because nothing is ever sent.
 */
public class AdRequest {

    // The code every load failure reports here.
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
