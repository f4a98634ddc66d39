package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.model;

import java.util.List;

/**
 * Gson model of the homeAds response, for example
 * {"advDetailCircleAds":[{"appIcon":"a.png","appLink":"com.example.a"}],"fullAdsSubList":[...],
 * "versionData":{"versionCode":2}}. Missing fields stay null.
 */
public class HomeAdsData {

    // Rotating circle ads of the home and records screens.
    private List<AdsSubData> advDetailCircleAds;

    // Ads of the exit dialog.
    private List<AdsSubData> fullAdsSubList;

    private VersionData versionData;

    public List<AdsSubData> getAdvDetailCircleAds() {
        return advDetailCircleAds;
    }

    public List<AdsSubData> getFullAdsSubList() {
        return fullAdsSubList;
    }

    public VersionData getVersionData() {
        return versionData;
    }

    /**
     * One promoted app: its icon path, relative to the promo host, and its package name.
     */
    public static class AdsSubData {

        private String appIcon;
        private String appLink;

        public String getAppIcon() {
            return appIcon;
        }

        public String getAppLink() {
            return appLink;
        }
    }
}
