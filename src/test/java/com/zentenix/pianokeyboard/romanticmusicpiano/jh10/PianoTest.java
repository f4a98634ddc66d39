package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.chengtao.pianoview.view.PianoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The piano screen as the app opens it: sounds load behind the progress dialog, keys play their
 * tones, the seek bar scrolls the keyboard and the music button plays the asset's melody once.
 */
@RunWith(RobolectricTestRunner.class)
public class PianoTest {

    private MainActivity activity;
    private PianoView piano;
    private ShadowSoundPool sounds;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        piano = activity.findViewById(R.id.pv);
        Field pool = PianoView.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        sounds = shadowOf((SoundPool) pool.get(piano));
    }

    private void awaitLoaded(Dialog progress) throws InterruptedException {
        for (int i = 0; i < 400 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String tone(int group, String type, int position) {
        return new File(activity.getCacheDir(), "piano_tones/" + group + "_" + type + "_" + position + ".wav")
                .getAbsolutePath();
    }

    private int melodyNotesPlayed() {
        int played = 0;
        for (int position = 0; position <= 5; position++) {
            played += sounds.getPathPlaybacks(tone(4, "W", position)).size();
        }
        return played;
    }

    @Test
    public void soundsLoadBehindTheProgressDialogThenKeysPlay() throws Exception {
        // The dialog shown by onCreate; loading may already have ended while the screen was set up.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        awaitLoaded(progress);
        assertFalse(progress.isShowing());
        assertEquals("Loading Assets... 100 %", shadowOf(progress).getMessage().toString());
        assertEquals("Let's Play !", ShadowToast.getTextOfLatestToast());

        // Middle C is the first white key of group 4: the 22nd white key from the left.
        int keyWidth = piano.getPianoWidth() / 49;
        piano.scrollTo(21 * keyWidth, 0);
        long now = SystemClock.uptimeMillis();
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                keyWidth / 2f, piano.getHeight() * 0.9f, 0));
        assertTrue(sounds.wasPathPlayed(tone(4, "W", 0)));
        // The top of the key boundary at its right is the black key C#.
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                keyWidth, piano.getHeight() * 0.1f, 0));
        assertTrue(sounds.wasPathPlayed(tone(4, "B", 0)));
    }

    @Test
    public void landscapeScreenWhoseSeekBarScrollsTheKeyboard() throws Exception {
        // Loading ends here, not in a later test's setup.
        awaitLoaded(ShadowDialog.getLatestDialog());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        SeekBar seekBar = activity.findViewById(R.id.sb);
        seekBar.setProgress(50);
        assertEquals((piano.getPianoWidth() - piano.getLayoutWidth()) / 2, piano.getScrollX());
        seekBar.setProgress(100);
        assertEquals(piano.getPianoWidth() - piano.getLayoutWidth(), piano.getScrollX());
    }

    @Test
    public void musicButtonPlaysTheMelodyToItsEndAndNotTwiceAtOnce() throws Exception {
        awaitLoaded(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.btn_music).performClick();
        assertTrue(activity.isPlay);
        assertEquals(1, sounds.getPathPlaybacks(tone(4, "W", 0)).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        int playedSoFar = melodyNotesPlayed();
        // A second press while it plays starts nothing.
        activity.findViewById(R.id.btn_music).performClick();
        assertEquals(playedSoFar, melodyNotesPlayed());

        // The notes' breaks add up to 24 s: 36 short ones of 500 ms and 6 long ones of 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(18999));
        assertTrue(activity.isPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(activity.isPlay);
        assertEquals(42, melodyNotesPlayed());
    }
}
