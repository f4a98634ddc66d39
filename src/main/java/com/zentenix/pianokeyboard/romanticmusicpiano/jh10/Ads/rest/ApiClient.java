package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest;

import android.os.Handler;
import android.os.Looper;

import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.BuildConfig;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client of the promo server.
 */
public class ApiClient {

    /**
     * A new client on every call. No converter is added: ResponseBody needs none. Callbacks run
     * on the main thread, as Retrofit does by itself on a device, also where it does not detect
     * Android.
     */
    public static Retrofit getClient() {
        // The system property points the promo server at this machine for runs and tests.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("promo.server.url", BuildConfig.SERVER_URL))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
