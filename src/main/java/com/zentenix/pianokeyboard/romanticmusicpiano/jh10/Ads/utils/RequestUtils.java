package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages.
 */
public class RequestUtils {

    /**
     * Opens appPackage in the Play Store app, or its web page when no app handles market links.
     */
    public static void selectRateUs(Context context, String appPackage) {
        try {
            context.startActivity(viewIntent(context, "market://details?id=" + appPackage));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context, "https://play.google.com/store/apps/details?id=" + appPackage));
        }
    }

    // Outside an activity a new task is required to start one.
    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
