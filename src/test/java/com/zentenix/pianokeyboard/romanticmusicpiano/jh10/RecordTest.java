/*
 * Drives MainActivity's record button end to end under Robolectric. setUp replaces the microphone
 * with a paced source that hands out a numbered ramp of samples and counts them in fed, so after
 * stopping, the test can rebuild the exact WAV expected from that count. The held flag lets a test
 * freeze a read in progress across the stop click. waitFor idles the main looper in a loop, since
 * recording runs on another thread and posts its results back to the main one. The permission
 * tests either grant both WANTED permissions up front or leave them ungranted.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Records from the piano screen: the Rec button runs RecordAudioTask on a paced fake microphone,
 * writes PianoApp/input.wav and saves a numbered copy; without permission it asks for both.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Order matters: it is compared with assertArrayEquals against the array the activity
     * requests.
     */
    private static final String[] WANTED = {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};

    /**
     * Total shorts handed out by the fake mic; written on the recording thread and read on the
     * test thread, hence atomic, and held is volatile for the same reason.
     */
    private final AtomicInteger fed = new AtomicInteger();
    private volatile boolean held;

    /**
     * A fixed value per index that wraps through the short cast, e.g. i=0 gives -20000, i=1000
     * gives 17000, i=2000 gives 54000, which wraps to -11536; a dropped or shifted chunk then
     * changes the file.
     */
    private static short sample(int i) {
        return (short) (i * 37 - 20000);
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Like a mic at 8000 Hz: up to 800 shorts (100 ms) a read, numbered so the WAV can be checked;
        // while held, a read does not return.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // 800 shorts is 100 ms at 8000 Hz; sleeping n/8 ms (100 ms for a full read) paces
                // the reads at about real time.
                int n = Math.min(size, 800);
                try {
                    Thread.sleep(n / 8);
                    while (held) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the recording thread; the read still fills
                    // and returns its n samples.
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < n; i++) {
                    // Indices continue from fed, so consecutive reads form one unbroken ramp
                    // starting at sample(0).
                    data[offset + i] = sample(fed.get() + i);
                }
                fed.addAndGet(n);
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the fake source so it does not carry into later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordClickRecordsMicIntoWavAndSavesCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WANTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView record = activity.findViewById(R.id.record);
        TextView time = activity.findViewById(R.id.mpRecTime);

        record.performClick();
        assertEquals(R.drawable.nrecactive, shadowOf(record.getDrawable()).getCreatedFromResId());
        // The label reaching 00:01 shows the recording has run about a second.
        waitFor(() -> "00:01".contentEquals(time.getText()));
        // Stop about 300 ms before the next tick, with the read in flight held until well past it.
        Thread.sleep(700);
        held = true;
        // The stop click lands while a read is blocked; the checks below count that read's samples
        // too, since fed includes them.
        record.performClick();
        assertEquals(R.drawable.nrec, shadowOf(record.getDrawable()).getCreatedFromResId());
        Thread.sleep(1000);
        // Runs whatever the main thread has queued while the read is still held, before it is
        // allowed to return.
        shadowOf(Looper.getMainLooper()).idle();
        held = false;
        waitFor(() -> ShadowToast.showedToast("File has been saved successfully"));

        File dir = new File(Environment.getExternalStorageDirectory(), "PianoApp");
        byte[] wav = Files.readAllBytes(new File(dir, "input.wav").toPath());
        // Two bytes per 16-bit sample, counting every short the fake mic returned.
        int dataLen = fed.get() * 2;
        // 8000 bytes is 4000 samples, i.e. 0.5 s at 8000 Hz.
        assertTrue(dataLen >= 8000); // at least half of the second the label showed
        // 44-byte header: RIFF length 36 + data, PCM, mono, 8000 Hz, 16000 B/s, 16-bit; then the samples.
        ByteBuffer want = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN)
                .put(ascii("RIFF")).putInt(36 + dataLen).put(ascii("WAVEfmt ")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(dataLen);
        // Expected samples are the ramp from index 0 up to the last one fed, in order.
        for (int i = 0; i < fed.get(); i++) {
            want.putShort(sample(i));
        }
        // Whole-file equality also rules out any trailing bytes after the samples.
        assertArrayEquals(want.array(), wav);

        // Exactly one numbered copy must exist, byte for byte the same as input.wav.
        File[] copies = dir.listFiles((d, name) -> name.matches("audio_record_\\d+\\.wav"));
        assertEquals(1, copies.length);
        assertArrayEquals(wav, Files.readAllBytes(copies[0].toPath()));
    }

    @Test
    public void leavingThePianoWhileRecordingStopsAndSaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WANTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.record).performClick();
        // The activity is torn down while still recording; the save toast must still appear.
        controller.pause().stop().destroy();
        waitFor(() -> ShadowToast.showedToast("File has been saved successfully"));
    }

    @Test
    public void recordWithoutPermissionAsksForBothAndReportsAnswer() throws Exception {
        // No permission is granted here, so the click must ask for them instead of recording, and
        // the icon stays nrec.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView record = activity.findViewById(R.id.record);

        record.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(WANTED, asked.requestedPermissions);
        assertEquals(R.drawable.nrec, shadowOf(record.getDrawable()).getCreatedFromResId());

        int yes = PackageManager.PERMISSION_GRANTED;
        int no = PackageManager.PERMISSION_DENIED;
        // Both granted gives "Permission Granted"; a single denial is enough for "Permission
        // Denied".
        activity.onRequestPermissionsResult(asked.requestCode, WANTED, new int[] {yes, yes});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(asked.requestCode, WANTED, new int[] {yes, no});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // The keyboard's sounds finish loading here, not in a later test's setup.
        waitFor(() -> ShadowToast.showedToast("Let's Play !"));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10 s deadline; each pass idles the main looper so posted callbacks run before the
        // condition is checked, and the assert fails with "timed out" once past the deadline.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
