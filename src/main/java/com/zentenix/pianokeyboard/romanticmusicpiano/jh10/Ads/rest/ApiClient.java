package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest;

import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.BuildConfig;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client of the promo server.
 */
public class ApiClient {

    /**
     * A new client on every call. No converter is added: ResponseBody needs none.
     */
    public static Retrofit getClient() {
        // The system property points the promo server at this machine for runs and tests.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("promo.server.url", BuildConfig.SERVER_URL))
                .build();
    }
}
