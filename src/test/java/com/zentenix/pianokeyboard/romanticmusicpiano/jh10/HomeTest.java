package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AdsConfig;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.model.VersionData;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.FileUtil;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.UpdateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Home screen jobs: its buttons, the promo data fetched from a server on this machine and its
 * cache, the update prompt and the exit prompt; and the recordings screen's promo icon.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Two circle ads, one exit-dialog ad and a version code filled in by String.format; for
     * example format(PROMO_JSON, 1) gives "versionData":{"versionCode":1}.
     */
    private static final String PROMO_JSON = "{\"advDetailCircleAds\":["
            + "{\"appIcon\":\"a.png\",\"appLink\":\"com.example.a\"},"
            + "{\"appIcon\":\"b.png\",\"appLink\":\"com.example.b\"}],"
            + "\"fullAdsSubList\":[{\"appIcon\":\"f.png\",\"appLink\":\"com.example.full\"}],"
            + "\"versionData\":{\"versionCode\":%d}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Query string of the latest /homeAds request, so a test can check that package_name was sent.
     */
    private String requestedQuery;
    /**
     * Body the server answers with; a test replaces it before a fetch to change what the screen
     * receives.
     */
    private String served = String.format(PROMO_JSON, 1);

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test, so each test starts with no promo data, no pending
        // update, rotation index 0 and the update dialog not yet shown.
        UpdateUtils.homeAdsData = null;
        UpdateUtils.fullAdData = null;
        AdsConfig.isUpdateAvailable = false;
        AdsConfig.blinkAdsCountnew = 0;
        VersionData.isShownUpdateDialog = false;
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is recorded and answered with 200 and the current served text; the length
        // sent is the UTF-8 byte count, not the character count.
        server.createContext("/homeAds", exchange -> {
            requestedQuery = exchange.getRequestURI().getQuery();
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Retrofit requires a base URL ending in a slash, so "homeAds" resolves under it.
        System.setProperty("promo.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The recordings test pauses the choreographer; resetting it here keeps later tests from
        // running with frames frozen.
        ShadowChoreographer.setPaused(false);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isConnected false; a connected Wi-Fi NetworkInfo makes it
        // true.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Advances the fake clock by millis and runs every task due by then; idle(0) runs only what is
     * already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * starts.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String startedUri(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startAndCreationsOpenTheirScreensOnlineBehindAdsAndOfflineDirectly() throws Exception {
        First_Activity home = Robolectric.buildActivity(First_Activity.class).setup().get();
        // Online: the AdMob interstitial does not fill, StartApp shows nothing, the screen opens.
        view(home, R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(home));
        view(home, R.id.creation).performClick();
        assertEquals(RecordsWindow.class.getName(), startedClass(home));
        // Lets the promo fetch end here rather than in a later test.
        awaitPromoData();

        // Offline, the home screen hides its banner and opens screens without waiting for an ad.
        setOnline(false);
        First_Activity offline = Robolectric.buildActivity(First_Activity.class).setup().get();
        assertEquals(View.GONE, view(offline, R.id.adView).getVisibility());
        view(offline, R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(offline));
        view(offline, R.id.creation).performClick();
        assertEquals(RecordsWindow.class.getName(), startedClass(offline));
    }

    @Test
    public void rateOpensTheStorePageOrToastsWithoutAStore() {
        // Offline, so no ad or fetch runs alongside the store intent.
        setOnline(false);
        First_Activity home = Robolectric.buildActivity(First_Activity.class).setup().get();
        view(home, R.id.rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), startedUri(home));

        // With activity checking on, an intent that nothing resolves fails to start, and the
        // screen answers with a toast.
        shadowOf(app).checkActivities(true);
        view(home, R.id.rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    // The fetch's callback runs on the main thread, which idles while it waits.
    private static void awaitOnMain(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; it returns even if done never holds, leaving
        // the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    private void awaitPromoData() throws InterruptedException {
        // The cache file is the sign that a fetched body has been saved.
        awaitOnMain(() -> FileUtil.getHomeAdFile(app).exists());
    }

    @Test
    public void promoDataIsFetchedCachedRotatedAndOpened() throws Exception {
        ActivityController<First_Activity> controller = Robolectric.buildActivity(First_Activity.class).setup();
        First_Activity home = controller.get();
        // The promo area stays invisible until data has arrived and the first tick has shown an
        // icon.
        assertEquals(View.INVISIBLE, view(home, R.id.rel_Ads).getVisibility());
        awaitPromoData();
        assertEquals("package_name=" + app.getPackageName(), requestedQuery);
        // The cache holds the served body exactly as received, not a re-encoding of the parsed
        // model.
        assertEquals(served, new String(Files.readAllBytes(FileUtil.getHomeAdFile(app).toPath()), StandardCharsets.UTF_8));
        assertEquals(2, UpdateUtils.homeAdsData.getAdvDetailCircleAds().size());

        // The first tick shows the icon of the second ad; a tap opens that ad's link.
        idle(4000);
        assertEquals(View.VISIBLE, view(home, R.id.promo_button_image).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.rel_Ads).getVisibility());
        view(home, R.id.llPromo).performClick();
        assertEquals("market://details?id=com.example.b", startedUri(home));
        // The next tick wraps back to the first ad.
        idle(4000);
        view(home, R.id.llPromo).performClick();
        assertEquals("market://details?id=com.example.a", startedUri(home));

        // A newer, shorter list while the second icon is shown: a tap opens the ad left.
        idle(4000);
        // The new body has one circle ad and no fullAdsSubList or versionData.
        served = "{\"advDetailCircleAds\":[{\"appIcon\":\"a.png\",\"appLink\":\"com.example.a\"}]}";
        // Going through onStart and onResume again makes the screen fetch the promo data once
        // more.
        controller.pause().stop().start().resume();
        // The old two-ad list stays in place until the new response is parsed.
        awaitOnMain(() -> UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() == 1);
        view(home, R.id.llPromo).performClick();
        assertEquals("market://details?id=com.example.a", startedUri(home));
    }

    @Test
    public void cachedPromoDataIsUsedOfflineAndWhenTheFetchFails() throws Exception {
        // The cache is written before the screen starts; offline, the data is read from it during
        // setup, since it is checked with no wait.
        FileUtil.saveFileToSdCard(FileUtil.getHomeAdFile(app), served);
        setOnline(false);
        Robolectric.buildActivity(First_Activity.class).setup();
        assertEquals("com.example.a", UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(0).getAppLink());

        UpdateUtils.homeAdsData = null;
        setOnline(true);
        // Nothing listens on port 1, so the fetch fails and the cached data is used instead.
        System.setProperty("promo.server.url", "http://127.0.0.1:1/");
        Robolectric.buildActivity(First_Activity.class).setup();
        awaitOnMain(() -> UpdateUtils.homeAdsData != null);
        assertNotNull(UpdateUtils.homeAdsData);
        // fullAdData is filled from the cache as well, because its fullAdsSubList is not empty.
        assertEquals("com.example.full", UpdateUtils.fullAdData.get(0).getAppLink());
    }

    @Test
    public void promoTapWithoutDataToasts() {
        // Offline at creation, so no data is fetched; online at the tap, so the toast comes from
        // the missing data, not from the connection.
        setOnline(false);
        First_Activity home = Robolectric.buildActivity(First_Activity.class).setup().get();
        setOnline(true);
        view(home, R.id.llPromo).performClick();
        assertEquals(home.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void announcedNewerVersionShowsTheUpdatePromptOnce() throws Exception {
        // One above the installed version, so AdsConfig.isUpdateAvailable is set when the data
        // arrives.
        served = String.format(PROMO_JSON, BuildConfig.VERSION_CODE + 1);
        ActivityController<First_Activity> controller = Robolectric.buildActivity(First_Activity.class).setup();
        awaitPromoData();
        // The prompt shows on the first resume after the data has arrived.
        controller.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("New Version " + (BuildConfig.VERSION_CODE + 1) + " Available", title.getText().toString());
        // The positive button closes the dialog and opens this app's own store page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(), startedUri(controller.get()));

        // VersionData.isShownUpdateDialog is now set, so a later resume shows no new dialog.
        controller.pause().resume();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsTheExitPromptWithFullAdsOtherwiseCloses() throws Exception {
        // Offline there are no exit-dialog ads, so back finishes the screen at once.
        setOnline(false);
        First_Activity plain = Robolectric.buildActivity(First_Activity.class).setup().get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        setOnline(true);

        First_Activity home = Robolectric.buildActivity(First_Activity.class).setup().get();
        awaitPromoData();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        ViewGroup ads = exit.findViewById(R.id.exitAdsContainer);
        // One icon for the single fullAdsSubList entry in the served data.
        assertEquals(1, ads.getChildCount());
        ads.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.full", startedUri(home));
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recordingsPromoIconOpensTheNextAdOnlineAndHidesOffline() throws Exception {
        First_Activity home = Robolectric.buildActivity(First_Activity.class).setup().get();
        awaitPromoData();
        // The promo icon pulses for ever; paused frames advance only with the clock.
        ShadowChoreographer.setPaused(true);
        RecordsWindow records = Robolectric.buildActivity(RecordsWindow.class).setup().get();
        assertEquals(View.VISIBLE, view(records, R.id.llAdView).getVisibility());
        // The ad container holds one child, the banner view added to it.
        assertEquals(1, ((ViewGroup) view(records, R.id.adView)).getChildCount());
        // The icon shown is the ad after the last one opened; a tap opens it and moves on.
        view(records, R.id.imgAd).performClick();
        assertEquals("market://details?id=com.example.b", startedUri(records));
        view(records, R.id.imgAd).performClick();
        assertEquals("market://details?id=com.example.a", startedUri(records));

        setOnline(false);
        RecordsWindow offline = Robolectric.buildActivity(RecordsWindow.class).setup().get();
        // Offline, both the promo icon row and the banner container are hidden.
        assertEquals(View.GONE, view(offline, R.id.llAdView).getVisibility());
        assertEquals(View.GONE, view(offline, R.id.adView).getVisibility());
    }
}
