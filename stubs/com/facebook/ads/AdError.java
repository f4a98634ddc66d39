// Plain stand-in for the Facebook Audience Network SDK (not served here): no network, no fill.
package com.facebook.ads;

/**
 * The error type of AdListener.onError. Nothing here ever reports one, so the values are not
 * kept.
 */
public class AdError {

    public AdError(int errorCode, String errorMessage) {
    }
}
