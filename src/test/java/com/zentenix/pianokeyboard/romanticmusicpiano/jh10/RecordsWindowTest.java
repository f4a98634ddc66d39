/*
 * Exercises RecordsWindow on files created in the PianoApp folder of Robolectric's external
 * storage. save() registers each file with ShadowMediaPlayer, so playback has a source, and with
 * ShadowMediaMetadataRetriever, so the duration column has a value. RecordsWindow keeps its
 * player, playing position and pause flag in static fields, so setUp resets them before each test,
 * and the tests read them to reach the live player. With the choreographer paused, open() and
 * frames() advance the main looper in 50 ms steps to let layout and callbacks run. The default
 * time zone is forced to UTC for predictable date text and restored afterwards.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

/**
 * The recordings screen: lists PianoApp/audio_record_<millis>.wav files, plays, pauses, resumes
 * and switches rows, deletes on a confirmed long press, and closes on Back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsWindowTest {

    private static final long T1 = 1700000000000L; // 14 November 2023 22:13 UTC
    /**
     * One minute, 60000 ms, after T1.
     */
    private static final long T2 = 1700000060000L;

    /**
     * Saved so tearDown can restore the JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The date column is formatted in the default zone; UTC fixes the expected "22:13".
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The promo icon pulses forever; unpaused, every idle() would run its frames forever.
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "PianoApp");
        assertTrue(dir.mkdirs());
        // Static fields outlive a test in the same process, so each test starts with no player, no
        // playing row and no pause.
        RecordsWindow.mediaPlayer = null;
        RecordsWindow.mediaPlayerPosition = -1;
        RecordsWindow.mediaPlayerIsPause = false;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        ShadowChoreographer.setPaused(false);
    }

    private File save(long millis, String durationMs) throws Exception {
        File f = new File(dir, "audio_record_" + millis + ".wav");
        assertTrue(f.createNewFile());
        String path = f.getAbsolutePath();
        // Robolectric's MediaInfo(duration, preparationDelay): 5000 ms, prepared at once. The
        // duration column instead uses the retriever value below, as the 65000 to "01:05" check
        // shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(5000, 0));
        // Same data-source form as AudioRecordUtils builds from a path, so the lookup matches.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(path)), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return f;
    }

    private static RecordsWindow open() {
        ActivityController<RecordsWindow> controller = Robolectric.buildActivity(RecordsWindow.class).setup();
        frames();
        // As on a device, the shown window has focus, which a long press needs.
        controller.windowFocusChanged(true);
        frames();
        return controller.get();
    }

    private static void frames() {
        // Advances the main looper clock 50 ms and runs whatever falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(View view, int id) {
        // Id 0 means the view itself is the TextView, as for the dialog title.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    private static int icon(View row) {
        // Resource id of the play button's drawable: nplay when idle or paused, npause while
        // playing.
        return shadowOf(((ImageButton) row.findViewById(R.id.item_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsRecordingsAndPlaysPausesResumesAndSwitches() throws Exception {
        File first = save(T1, "65000");
        save(T2, "3000");
        RecordsWindow window = open();
        ListView list = window.findViewById(R.id.recordsListView);
        assertEquals(View.GONE, window.findViewById(R.id.window_empty_message).getVisibility());
        assertEquals(2, list.getChildCount());
        // The row order of the two files is not asserted, so a is the row showing T1, and its
        // title number follows that row (a + 1).
        int a = first.getAbsolutePath().equals(RecordsWindow.recordsItems.get(0).getFilePath()) ? 0 : 1;
        View rowA = list.getChildAt(a);
        View rowB = list.getChildAt(1 - a);
        assertEquals("Audio record " + (a + 1), text(rowA, R.id.item_title));
        assertEquals("14 November 2023 22:13", text(rowA, R.id.item_date));
        // 65000 ms is 1 min 5 s, shown as "01:05"; 3000 ms gives "00:03".
        assertEquals("01:05", text(rowA, R.id.item_duration));
        assertEquals("00:03", text(rowB, R.id.item_duration));

        list.performItemClick(rowA, a, a);
        assertEquals(R.drawable.npause, icon(rowA));
        ShadowMediaPlayer player = shadowOf(RecordsWindow.mediaPlayer);
        assertEquals(DataSource.toDataSource(first.getAbsolutePath()), player.getDataSource());
        assertEquals(State.STARTED, player.getState());

        // The row's play button pauses the same player; clicking the row again resumes it rather
        // than making a new one.
        rowA.findViewById(R.id.item_play).performClick();
        assertEquals(R.drawable.nplay, icon(rowA));
        assertEquals(State.PAUSED, player.getState());
        list.performItemClick(rowA, a, a);
        assertEquals(R.drawable.npause, icon(rowA));
        assertEquals(State.STARTED, player.getState());

        // Switching rows releases the old player (END) and starts a new one stored in
        // RecordsWindow.mediaPlayer, and the old row's icon returns to play.
        list.performItemClick(rowB, 1 - a, 1 - a);
        assertEquals(R.drawable.nplay, icon(rowA));
        assertEquals(R.drawable.npause, icon(rowB));
        assertEquals(State.END, player.getState());
        assertEquals(State.STARTED, shadowOf(RecordsWindow.mediaPlayer).getState());
    }

    @Test
    public void longPressDeletesOnlyOnYes() throws Exception {
        File f1 = save(T1, "1000");
        File f2 = save(T2, "1000");
        RecordsWindow window = open();
        ListView list = window.findViewById(R.id.recordsListView);
        View empty = window.findViewById(R.id.window_empty_message);

        AlertDialog dialog = longPress(list, 0);
        // The long press must not also start playback.
        assertNull(RecordsWindow.mediaPlayer); // the press is not also a click that plays
        assertEquals("Do you want to delete this File?", text(dialog.findViewById(R.id.window_title), 0));
        // No only closes the dialog; both files and rows remain.
        dialog.findViewById(R.id.noBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(f1.exists() && f2.exists());
        assertEquals(2, list.getChildCount());

        // Row 1 plays while row 0, the other file, is deleted below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowMediaPlayer player = shadowOf(RecordsWindow.mediaPlayer);
        File gone = new File(RecordsWindow.recordsItems.get(0).getFilePath());
        longPress(list, 0).findViewById(R.id.yesBtn).performClick();
        frames();
        // The playing record moved up to row 0: a click there pauses it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The same player is paused, so deleting another row kept the playing record and moved its
        // position up.
        assertEquals(State.PAUSED, player.getState());
        assertFalse(gone.exists());
        // Only the pressed file is removed.
        assertTrue(gone.equals(f1) ? f2.exists() : f1.exists());
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, empty.getVisibility());

        // Deleting the last row, which is the playing one, releases the player (END), empties the
        // list and shows the empty message.
        AlertDialog last = longPress(list, 0);
        last.findViewById(R.id.yesBtn).performClick();
        frames();
        assertFalse(last.isShowing());
        assertEquals(State.END, player.getState());
        assertFalse(f1.exists() || f2.exists());
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static AlertDialog longPress(ListView list, int pos) {
        // One pixel below the row's top, so the touch lands inside that row.
        float y = list.getChildAt(pos).getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        // Holding 1 s while idling the looper exceeds the platform long-press timeout, so the long
        // press fires before UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reuses down time t so UP ends the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, y, 0));
        frames();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void emptyFolderShowsMessageAndBackButtonOrKeyCloses() {
        RecordsWindow window = open();
        assertEquals(View.VISIBLE, window.findViewById(R.id.window_empty_message).getVisibility());
        // Root of the activity's layout; the close button is taken, by position, as the first
        // child of its first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(window.isFinishing());

        // A second window, since the first one is already finishing.
        RecordsWindow other = open();
        // Back is sent as a full down and up pair, as a device would deliver it.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }
}
