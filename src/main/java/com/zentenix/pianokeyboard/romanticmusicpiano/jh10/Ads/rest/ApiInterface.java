package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The promo server. The raw body is returned so the caller can both parse and cache the JSON.
 */
public interface ApiInterface {

    // GET <base>homeAds?package_name=<packageName>
    @GET("homeAds")
    Call<ResponseBody> getHomeAdsData(@Query("package_name") String packageName);
}
