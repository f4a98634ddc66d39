package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as its host does: the manifest's launcher activity with AppController as the
 * application, through the splash's 3 s to the home screen. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherRunsThroughSplashToHome() throws Exception {
        // Nothing listens on port 1: the home screen's promo fetch fails and falls back to its cache.
        System.setProperty("promo.server.url", "http://127.0.0.1:1/");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(First_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<First_Activity> home = Robolectric.buildActivity(First_Activity.class, next).setup();
        assertTrue(home.get().findViewById(R.id.start).isShown());

        // Back on the splash before its 3 s: nothing opens afterwards.
        ActivityController<? extends Activity> left = Robolectric.buildActivity(launcherClass, launch).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
