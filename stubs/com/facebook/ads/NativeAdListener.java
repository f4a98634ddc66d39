// Plain stand-in for the Facebook Audience Network SDK (not served here): no network, no fill.
package com.facebook.ads;

/**
 * AdListener plus the media callback of native ads.
 */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
