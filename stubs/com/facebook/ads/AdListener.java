// Plain stand-in for the Facebook Audience Network SDK (not served here): no network, no fill.
package com.facebook.ads;

/**
 * Callbacks of a banner or native ad. Never called by these stand-ins.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
