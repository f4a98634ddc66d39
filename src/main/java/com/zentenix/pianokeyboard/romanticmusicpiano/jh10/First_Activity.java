/*
 * Home screen of the app: it shows a rotating promo icon, a banner ad slot and buttons that open
 * MainActivity, RecordsWindow and the market page for this package. On every start it fetches
 * promo data with Retrofit, parses it with Gson into the shared UpdateUtils.homeAdsData and caches
 * the raw JSON in a file; when offline or when the fetch fails it reads that file instead.
 * arrangeHomeAdsData then copies the full-ad list, pulls promo positions back into range and may
 * flag an update, which onResume shows as a dialog. switchImageRunnable changes the promo icon
 * every 4 seconds while isSwitchImageThreadRunning is set. onResume and onStart start the rotation
 * and onPause stops it.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AdsConfig;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.receiver.ConnectivityChangeReceiver;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.ApiClient;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.ApiInterface;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.model.HomeAdsData;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.model.VersionData;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.FileUtil;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.RequestUtils;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.UpdateUtils;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.views.CircleImageView;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.exitdailog.ExitAppDialog;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class First_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate, then passed to the ad helpers and the dialog builder wherever an
     * activity context is needed.
     */
    private First_Activity localActivity;

    /* Banner Promo Ads. */
    private RelativeLayout adView, rel_Ads;
    /**
     * Clickable container of the promo icon; onClick opens the link of the entry currently at
     * switchImagePosition.
     */
    RelativeLayout llPromo;
    private CircleImageView promo_button_image;
    /**
     * Shown and hidden together with promo_button_image.
     */
    ImageView imgPromoAd;
    /**
     * Index into the circle-ad list of the icon now shown. onClick reads the same index, so it has
     * to stay below the list size. The runnable wraps it and arrangeHomeAdsData resets it when a
     * shorter list arrives.
     */
    private int switchImagePosition = 0;
    /**
     * Created in a field initializer while the activity is constructed, so it posts to the main
     * thread. Only the first tick of a rotation is posted here.
     */
    private final Handler switchImageHandler = new Handler();
    /**
     * Guards both ends of the rotation. Starters check it so that only one rotation runs, and the
     * runnable checks it so that clearing it in onPause ends the cycle.
     */
    private boolean isSwitchImageThreadRunning = false;

    private final Runnable switchImageRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick that arrives after the flag was cleared does nothing and does not repost, so
            // the cycle stops there.
            if (isSwitchImageThreadRunning) {
                // Advance and wrap. With 3 entries the position goes 1, 2, then 3 becomes 0. With
                // a null or empty list it is held at 0.
                switchImagePosition++;
                if (UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null &&
                        UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                    if (switchImagePosition == UpdateUtils.homeAdsData.getAdvDetailCircleAds().size()) {
                        switchImagePosition = 0;
                    }
                } else {
                    switchImagePosition = 0;
                }
                if (UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null &&
                        UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                    try {
                        promo_button_image.setVisibility(View.VISIBLE);
                        imgPromoAd.setVisibility(View.VISIBLE);
                        rel_Ads.setVisibility(View.VISIBLE);
                        // The icon URL is the fixed promo host followed by the entry's icon name.
                        String path = "http://promo.example/" +
                                UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppIcon();
                        Glide.with(getApplicationContext()).load(path).into(promo_button_image);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // With no entries the promo area is hidden but keeps its layout space, and the
                    // runnable keeps reposting itself.
                    rel_Ads.setVisibility(View.INVISIBLE);
                }
                // Later ticks are queued on the view, not on switchImageHandler; onPause removes
                // them there.
                promo_button_image.postDelayed(this, 4000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity);
        localActivity = this;

        // init ads space.
        adView = findViewById(R.id.adView);
        rel_Ads = findViewById(R.id.rel_Ads);
        llPromo = findViewById(R.id.llPromo);
        llPromo.setOnClickListener(this);
        promo_button_image = findViewById(R.id.promo_button_image);
        imgPromoAd = findViewById(R.id.imgPromoAd);

        // Shows the first icon at once; the runnable only replaces it after 4 seconds. When there
        // is no data yet, the icon and the area stay hidden until a later tick finds entries.
        if (UpdateUtils.homeAdsData != null &&
                UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null &&
                UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {

            String path = "http://promo.example/" +
                    UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppIcon();
            Glide.with(getApplicationContext()).load(path).into(promo_button_image);
        } else {
            promo_button_image.setVisibility(View.GONE);
            imgPromoAd.setVisibility(View.GONE);
            rel_Ads.setVisibility(View.INVISIBLE);
        }

        // Creations Button.
        ImageView creationButton = findViewById(R.id.creation);
        // true means AdMob is tried first, and its load failure falls back to StartApp.
        creationButton.setOnClickListener(view -> creationClick(true));

        // Start Button.
        ImageView startButton = findViewById(R.id.start);
        startButton.setOnClickListener(v -> startClick(true));

        // Rate Us Button.
        ImageView rateButton = findViewById(R.id.rate);
        rateButton.setOnClickListener(v -> {
            try {
                // The market scheme opens the store listing of this package. When no app handles
                // that scheme, startActivity throws ActivityNotFoundException and the toast is
                // shown.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.zentenix.pianokeyboard.romanticmusicpiano.jh10"));
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(
                        First_Activity.this,
                        "You don't have Google Play installed", Toast.LENGTH_LONG)
                        .show();
            }
        });
        // The banner chain starts with a Facebook native ad, and only when a connection exists.
        // Offline, the slot is removed from the layout.
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    // Opens MainActivity, behind an interstitial when online (AdMob first, StartApp as fallback).
    private void startClick(boolean isAdmobFirst) {
        if (ConnectivityChangeReceiver.isConnected()) {
            if (isAdmobFirst) {
                // MainActivity opens only when the AdMob interstitial is closed. A load failure
                // calls this method again with false, so StartApp is tried next.
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    public void onAdClosed() {
                        Intent intent = new Intent(First_Activity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    public void onAdFailedToLoad(int i) {
                        startClick(false);
                    }
                });
            } else {
                AdsConfig.setStartAppInterstitialAds(localActivity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent intent = new Intent(First_Activity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    // Opening MainActivity here as well means the user still moves on when
                    // StartApp has no ad to show.
                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent intent = new Intent(First_Activity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // Offline, navigation happens at once without any ad attempt.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    // Opens RecordsWindow, behind an interstitial when online (AdMob first, StartApp as fallback).
    private void creationClick(boolean isAdmobFirst) {
        if (ConnectivityChangeReceiver.isConnected()) {
            if (isAdmobFirst) {
                // Same AdMob-then-StartApp chain as startClick, ending in RecordsWindow.
                AdsConfig.setAdmobInterstitial(new AdListener() {
                    public void onAdClosed() {
                        startActivity(new Intent(First_Activity.this, RecordsWindow.class));
                    }

                    public void onAdFailedToLoad(int i) {
                        creationClick(false);
                    }
                });
            } else {
                AdsConfig.setStartAppInterstitialAds(localActivity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        startActivity(new Intent(First_Activity.this, RecordsWindow.class));
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        startActivity(new Intent(First_Activity.this, RecordsWindow.class));
                    }
                });
            }
        } else {
            startActivity(new Intent(this, RecordsWindow.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (UpdateUtils.homeAdsData != null) {
                // The running check keeps repeated resumes from starting a second rotation. The
                // two remove calls first drop any tick still queued on the handler.
                if (!isSwitchImageThreadRunning && UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null
                        && UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                    switchImageHandler.removeCallbacks(switchImageRunnable);
                    // A null token removes every callback and message on this handler, not just
                    // the runnable.
                    switchImageHandler.removeCallbacksAndMessages(null);
                    isSwitchImageThreadRunning = true;
                    switchImageHandler.postDelayed(switchImageRunnable, 4000);
                }
            }
        } catch (Exception ignored) {
        }
        // showUpdateDialog sets VersionData.isShownUpdateDialog once the dialog is shown, so later
        // resumes skip the prompt.
        if (AdsConfig.isUpdateAvailable && !VersionData.isShownUpdateDialog) {
            showUpdateDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check matches the condition under which onResume and onStart start the rotation.
        if (UpdateUtils.homeAdsData != null &&
                UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null &&
                UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
            switchImageHandler.removeCallbacks(switchImageRunnable);
            switchImageHandler.removeCallbacksAndMessages(null);
            // A tick still queued on the view would run again once a quick resume sets the flag.
            promo_button_image.removeCallbacks(switchImageRunnable);
            isSwitchImageThreadRunning = false;
        }
    }

    @Override
    public void onStart() {
        // Fetches promo data on every start. A successful parse is cached to file; a null parse,
        // an error status, an exception, a network failure or being offline falls back to the cached copy.
        super.onStart();
        if (ConnectivityChangeReceiver.isConnected()) {
            // On Android, Retrofit runs the callback on the main thread, so it can touch the views
            // and the shared fields directly.
            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            Call<ResponseBody> call = api.getHomeAdsData(getPackageName());
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            // string() reads the whole body at once. The same text is parsed and
                            // then saved, so the cache holds exactly what was received.
                            String jsonString = response.body().string();
                            Gson gson = new Gson();
                            // Replaces the shared object that other screens also read.
                            UpdateUtils.homeAdsData = gson.fromJson(jsonString, HomeAdsData.class);
                            if (UpdateUtils.homeAdsData != null) {
                                arrangeHomeAdsData();

                                // Uses the same guard as onResume, so a response that arrives
                                // after onResume has already started the rotation does not start a
                                // second one.
                                if (!isSwitchImageThreadRunning && UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null
                                        && UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                                    switchImageHandler.removeCallbacks(switchImageRunnable);
                                    switchImageHandler.removeCallbacksAndMessages(null);
                                    isSwitchImageThreadRunning = true;
                                    switchImageHandler.postDelayed(switchImageRunnable, 4000);
                                }
                                // Saved only after a non-null parse, so checkAdsInLocal later
                                // parses this same JSON format.
                                FileUtil.saveFileToSdCard(FileUtil.getHomeAdFile(First_Activity.this), jsonString);
                            } else {
                                checkAdsInLocal();
                            }
                        } else {
                            // An error status has no body: use the cached copy.
                            checkAdsInLocal();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkAdsInLocal();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        t.printStackTrace();
                    } catch (Exception ignored) {
                    }
                    checkAdsInLocal();
                }
            });
        } else {
            checkAdsInLocal();
        }
    }

    /**
     * Rebuilds homeAdsData from the cached file by joining its lines with newlines. When no file
     * exists yet, for example on a first offline run, FileReader throws before homeAdsData is
     * assigned, so the previous value stays.
     */
    private void checkAdsInLocal() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(FileUtil.getHomeAdFile(this)));
            StringBuilder sb = new StringBuilder();
            String str = null;
            try {
                str = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            while (str != null) {
                sb.append(str);
                sb.append("\n");
                try {
                    str = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Gson returns null for empty text, so an empty cache file sets homeAdsData to null
            // and arrangeHomeAdsData is skipped.
            UpdateUtils.homeAdsData = new Gson().fromJson(sb.toString(), HomeAdsData.class);
            if (UpdateUtils.homeAdsData != null) {
                arrangeHomeAdsData();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a non-empty full-ad list replaces UpdateUtils.fullAdData; otherwise the previous value
     * stays. onBackPressed depends on it being non-null. An announced version above this build's
     * sets the update prompt that onResume shows.
     */
    private void arrangeHomeAdsData() {
        if (UpdateUtils.homeAdsData.getFullAdsSubList() != null && UpdateUtils.homeAdsData.getFullAdsSubList().size() != 0) {
            UpdateUtils.fullAdData = UpdateUtils.homeAdsData.getFullAdsSubList();
        }
        // A newer list can be shorter: the home and recordings promo positions start over in it.
        List<HomeAdsData.AdsSubData> circleAds = UpdateUtils.homeAdsData.getAdvDetailCircleAds();
        // Example: position 4 in the old list of 5, and the new list has 3 entries, so the
        // position becomes 0.
        if (circleAds != null && switchImagePosition >= circleAds.size()) {
            switchImagePosition = 0;
        }
        if (circleAds != null && AdsConfig.blinkAdsCountnew >= circleAds.size()) {
            AdsConfig.blinkAdsCountnew = 0;
        }
        VersionData versionData = UpdateUtils.homeAdsData.getVersionData();
        if (versionData != null && versionData.getVersionCode() > BuildConfig.VERSION_CODE) {
            // The stored code appears in the title that showUpdateDialog builds.
            AdsConfig.versioncode = versionData.getVersionCode();
            AdsConfig.isUpdateAvailable = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the link of the entry whose icon is currently at switchImagePosition. Clicks while
        // offline do nothing.
        if (v.getId() == R.id.llPromo) {
            if (ConnectivityChangeReceiver.isConnected()) {
                if (UpdateUtils.homeAdsData != null &&
                        UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null &&
                        UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                    RequestUtils.selectRateUs(
                            First_Activity.this,
                            UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(switchImagePosition).getAppLink()
                    );
                } else {
                    Toast.makeText(First_Activity.this, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fallback chain for the banner slot. With fb_first, a Facebook native ad goes into a white
     * box with a blue 2-pixel border, and its error switches to an AdMob medium rectangle. An
     * AdMob failure switches to a Facebook banner, and a Facebook banner error returns to the
     * AdMob rectangle. Exceptions from the helpers are ignored.
     */
    private void loadBannerAd(boolean fb_first, boolean admob_mediumRect) {
        try {
            if (fb_first) {
                GradientDrawable fb_gradientDrawable = new GradientDrawable();
                fb_gradientDrawable.setColor(Color.WHITE);
                fb_gradientDrawable.setStroke(2, Color.parseColor("#4267B2"));
                adView.setBackground(fb_gradientDrawable);
                NativeAdListener fb_NativeAdsListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError error) {
                        loadBannerAd(false, true);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                };
                AdsConfig.setFbNative(localActivity, adView, fb_NativeAdsListener);
            } else if (admob_mediumRect) {
                // Clears the native-ad border so that only the added ad view shows.
                adView.setBackground(null);
                adView.addView(AdsConfig.setAdmobBanner_Medium_Rectangle(localActivity, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadBannerAd(false, false);
                    }
                }));
            } else {
                adView.setBackground(null);
                adView.addView(AdsConfig.setFbBanner(this, new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                        loadBannerAd(false, true);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                }));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Kept in a field so that both button handlers can dismiss it.
     */
    private AlertDialog alertDialog;

    private void showUpdateDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(localActivity);
        dialogBuilder.setTitle("New Version " + AdsConfig.versioncode + " Available");
        dialogBuilder.setMessage(getResources().getString(R.string.getUpdateData));
        dialogBuilder.setPositiveButton("Update", (dialog, which) -> {
            if (alertDialog != null)
                alertDialog.dismiss();
            // Update opens this app's own listing by passing the package name to
            // RequestUtils.selectRateUs.
            RequestUtils.selectRateUs(localActivity, getPackageName());
        });
        dialogBuilder.setNegativeButton("No Thanks", (dialog, which) -> {
            if (alertDialog != null)
                alertDialog.dismiss();
        });
        try {
            alertDialog = dialogBuilder.create();
            // Called from onResume, which already runs on the UI thread, so this runs at once. The
            // shown flag is set only after show succeeds.
            runOnUiThread(() -> {
                if (alertDialog != null) {
                    alertDialog.show();
                    VersionData.isShownUpdateDialog = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When a connection exists and a full-ad list has been received at some point, back opens
        // ExitAppDialog instead of leaving. Otherwise back behaves as usual.
        if (ConnectivityChangeReceiver.isConnected() && UpdateUtils.fullAdData != null) {
            ExitAppDialog exitDialog = new ExitAppDialog(this);
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
