package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.model;

/**
 * Gson model of the latest published version, for example {"versionCode":2}.
 */
public class VersionData {

    private int versionCode;

    // Static, so Gson ignores it. Set once the update dialog has been shown in this process.
    public static boolean isShownUpdateDialog;

    public int getVersionCode() {
        return versionCode;
    }
}
