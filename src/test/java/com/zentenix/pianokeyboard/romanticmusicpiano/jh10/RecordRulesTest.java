/*
 * Runs under Robolectric so AudioRecordUtils can use the shadowed external storage and
 * MediaMetadataRetriever, while the Glob tests need only a temporary folder. Each test builds its
 * input directly and compares the exact bytes or strings that come back.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The recording rules on their own: PCM packing, the WAV header of a copy, which files count as
 * recordings, and the mm:ss duration text.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shortToBytePacksLowByteFirstUpToElements() {
        // Traced: 0x1234 packs as 0x34, 0x12; -2 is 0xFFFE, so FE, FF; Short.MIN_VALUE is 0x8000,
        // so 00, 80; the fourth element 7 lies past the count of 3 and is left out, giving six
        // bytes.
        short[] in = {0x1234, -2, Short.MIN_VALUE, 7};
        assertArrayEquals(new byte[] {0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 0x00, (byte) 0x80},
                Glob.shortToByte(in, 3));
    }

    @Test
    public void copyWavFileWritesHeaderThenEveryChunk() throws Exception {
        File raw = tmp.newFile("record_temp.raw");
        File wav = new File(tmp.getRoot(), "input.wav");
        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        Files.write(raw.toPath(), pcm);

        Glob.copyWAVFile(raw.getPath(), wav.getPath(), 44100, (byte) 16, 3);

        byte[] out = Files.readAllBytes(wav.toPath());
        byte[] header = Arrays.copyOf(out, 44);
        // All fields are little-endian: RIFF size 46 = 36 + 10 data bytes; 0xAC44 is 44100 Hz;
        // 0x015888 is 88200 = 44100 × 2 bytes of one 16-bit channel; block align 2; data length
        // 10.
        assertArrayEquals(new byte[] {'R', 'I', 'F', 'F', 46, 0, 0, 0, 'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
                0x44, (byte) 0xAC, 0, 0, (byte) 0x88, 0x58, 0x01, 0, 2, 0, 16, 0,
                'd', 'a', 't', 'a', 10, 0, 0, 0}, header);
        // The raw bytes must follow the 44-byte header unchanged, with none dropped or reordered.
        assertArrayEquals(pcm, Arrays.copyOfRange(out, 44, out.length));
        // An output that can't be opened ends the copy quietly.
        Glob.copyWAVFile(raw.getPath(), new File(tmp.getRoot(), "missing/input.wav").getPath(), 44100, (byte) 16, 3);
    }

    @Test
    public void readSavedRecordsSkipsOtherFilesWithoutUsingNumbers() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "PianoApp");
        assertTrue(dir.mkdirs());
        // Only the last two names are audio_record_ followed by digits and .wav;
        // audio_record_abc.wav and audio_x check that the prefix alone is not enough and that a
        // non-numeric stamp causes no failure.
        for (String name : new String[] {"input.wav", "notes.txt", "record_temp.raw",
                "audio_record_abc.wav", "audio_x", "audio_record_1700000000000.wav", "audio_record_1700000060000.wav"}) {
            assertTrue(new File(dir, name).createNewFile());
        }

        List<RecordsListViewItem> items = AudioRecordUtils.readSavedRecords(context);

        assertEquals(2, items.size());
        // Names are numbered from 1 by list position, not taken from the millisecond stamp.
        assertEquals("Audio record 1", items.get(0).getName());
        assertEquals("Audio record 2", items.get(1).getName());
        // Compared as sets because the order of the two paths is not asserted; only the names
        // follow list order.
        assertEquals(new HashSet<>(Arrays.asList(
                        new File(dir, "audio_record_1700000000000.wav").getAbsolutePath(),
                        new File(dir, "audio_record_1700000060000.wav").getAbsolutePath())),
                new HashSet<>(Arrays.asList(items.get(0).getFilePath(), items.get(1).getFilePath())));
    }

    @Test
    public void getFileDurationFormatsMinutesAndSeconds() {
        String path = "/sdcard/PianoApp/audio_record_1.wav";
        // Robolectric's retriever only answers for a registered data source, so this key must
        // equal the one getFileDuration builds from the same path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        // 125000 ms is 125 s, which is 2 min 5 s, zero-padded to "02:05"; a path with no
        // registered metadata gives "00:00".
        assertEquals("02:05", AudioRecordUtils.getFileDuration(path, context));
        assertEquals("00:00", AudioRecordUtils.getFileDuration("/sdcard/PianoApp/none.wav", context));
    }
}
