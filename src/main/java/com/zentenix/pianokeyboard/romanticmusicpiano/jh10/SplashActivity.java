/*
 * Shows a full-screen splash layout and starts an ad load. After a fixed delay it requests an
 * interstitial, and when the ad is closed or fails to load it opens First_Activity and finishes.
 * The handler holds the delayed task so that onDestroy can cancel it.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AdsConfig;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AppController;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Called before the delay is posted, so the load has the whole delay to run.
        AppController.loadAM();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The delay is 3000 ms, counted from onCreate; onDestroy cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both callbacks lead to the same move, so the splash ends whether the ad is shown
                // and closed or fails.
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Intent goToFirstActivity = new Intent(SplashActivity.this, First_Activity.class);
                        startActivity(goToFirstActivity);
                        SplashActivity.this.finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        Intent goToFirstActivity = new Intent(SplashActivity.this, First_Activity.class);
                        startActivity(goToFirstActivity);
                        SplashActivity.this.finish();
                    }
                });
            }
        },3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the delayed Runnable.
        handler.removeCallbacksAndMessages(null);
    }
}
