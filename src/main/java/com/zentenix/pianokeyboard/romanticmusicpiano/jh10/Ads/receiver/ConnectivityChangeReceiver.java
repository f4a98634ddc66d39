package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AppController;

/**
 * Answers whether the device is online; callers skip ads and promo fetches when it is not.
 */
public class ConnectivityChangeReceiver {

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
