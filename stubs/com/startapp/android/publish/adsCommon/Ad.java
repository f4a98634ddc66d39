// Plain stand-in for the StartApp SDK (not served here): no network, no fill.
package com.startapp.android.publish.adsCommon;

/**
 * Base of the StartApp ads; handed to AdDisplayListener callbacks.
 */
public class Ad {
}
