// Plain stand-in for the Facebook Audience Network SDK (not served here): no network, no fill.
package com.facebook.ads;

/**
 * Marks anything that can be handed to an AdListener.
 */
public interface Ad {
}
