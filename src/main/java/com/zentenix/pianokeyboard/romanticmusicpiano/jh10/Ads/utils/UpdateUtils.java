package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils;

import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.model.HomeAdsData;

import java.util.List;

/**
 * Promo data shared between screens for the life of the process.
 */
public class UpdateUtils {

    // Last parsed homeAds response, from the server or the cached file; null until then.
    public static HomeAdsData homeAdsData;

    // Exit-dialog ads; set only from a non-empty fullAdsSubList.
    public static List<HomeAdsData.AdsSubData> fullAdData;
}
