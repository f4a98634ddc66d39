package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.BuildConfig;

/**
 * The application: keeps itself as a static instance for code without a context, and holds the
 * shared AdMob interstitial that AdsConfig shows.
 */
public class AppController extends Application {

    private static AppController instance;

    // Created by loadAM; null until then.
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * Replaces the shared interstitial with a new one and starts loading it. No listener is set
     * here; AdsConfig.setAdmobInterstitial sets one only when the ad is loaded.
     */
    public static void loadAM() {
        interstitialAd = new InterstitialAd(getInstance().getApplicationContext());
        interstitialAd.setAdUnitId(BuildConfig.adMob_INTERSTITIAL_KEY);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
