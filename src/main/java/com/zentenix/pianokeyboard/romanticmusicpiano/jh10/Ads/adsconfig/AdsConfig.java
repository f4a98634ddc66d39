package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.BuildConfig;

/**
 * Shared ad state and one helper per ad placement. The banner helpers return the ad view for the
 * caller to add to its own container.
 */
public class AdsConfig {

    // Read by First_Activity.onResume to offer the update dialog, whose title shows versioncode.
    public static boolean isUpdateAvailable;
    public static int versioncode;

    // Index of the circle ad RecordsWindow shows and opens.
    public static int blinkAdsCountnew = 0;

    /**
     * Shows the interstitial loaded by AppController.loadAM, with listener receiving its
     * callbacks. When there is none or it has not loaded, listener.onAdFailedToLoad(ERROR_CODE_NO_FILL)
     * is called right away so the caller can go on.
     */
    public static void setAdmobInterstitial(AdListener listener) {
        InterstitialAd interstitialAd = AppController.interstitialAd;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(listener);
            interstitialAd.show();
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public static void setStartAppInterstitialAds(Activity activity, StartAppAd.AdMode adMode, AdDisplayListener listener) {
        StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(adMode);
        startAppAd.showAd(listener);
    }

    /**
     * Starts loading a Facebook native ad with listener. The container is left as it is: the ad
     * never loads here, so there is nothing to render into it.
     */
    public static void setFbNative(Activity activity, RelativeLayout container, NativeAdListener listener) {
        NativeAd nativeAd = new NativeAd(activity, BuildConfig.fB_NATIVE_KEY);
        nativeAd.setAdListener(listener);
        nativeAd.loadAd();
    }

    public static View setAdmobBanner_Medium_Rectangle(Activity activity, AdListener listener) {
        return admobBanner(activity, AdSize.MEDIUM_RECTANGLE, listener);
    }

    public static View setAdmobBanner(Activity activity, AdListener listener) {
        return admobBanner(activity, AdSize.BANNER, listener);
    }

    private static View admobBanner(Activity activity, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(BuildConfig.adMob_BANNER_KEY);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static View setFbBanner(Activity activity, com.facebook.ads.AdListener listener) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity,
                BuildConfig.fB_BANNER_KEY, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(listener);
        adView.loadAd();
        return adView;
    }

    public static View setStartAppBanner(Activity activity) {
        return new Banner(activity);
    }
}
