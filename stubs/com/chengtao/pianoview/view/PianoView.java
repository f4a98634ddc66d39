// Small replacement for the keyboard library com.chengtao.pianoview, which is not served by the
// reachable registries, written from the app's callers.
package com.chengtao.pianoview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano.PianoKeyType;
import com.chengtao.pianoview.entity.Piano.PianoVoice;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable piano keyboard: groups 1..7, each with 7 white keys (positions 0..6 = C D E F G A
 * B) and 5 black keys (positions 0..4 = C# D# F# G# A#). Tones are sine WAV files written to the
 * cache dir on first layout and played through a SoundPool.
 */
public class PianoView extends View {

    // Keyboard shape
    private static final int FIRST_GROUP = 1;
    private static final int GROUP_COUNT = 7;
    private static final int WHITE_PER_GROUP = 7;
    private static final int BLACK_PER_GROUP = 5;
    private static final int WHITE_KEY_WIDTH_DP = 50;
    private static final float BLACK_HEIGHT_RATIO = 0.6f;
    private static final float BLACK_WIDTH_RATIO = 0.6f;

    // Semitones above C of each key position
    private static final int[] WHITE_SEMITONES = {0, 2, 4, 5, 7, 9, 11};
    private static final int[] BLACK_SEMITONES = {1, 3, 6, 8, 10};
    // Position of the white key to the left of each black key
    private static final int[] BLACK_LEFT_WHITE = {0, 1, 3, 4, 5};

    // Tone files: 16-bit PCM mono, 0.5 s
    private static final String TONE_DIR = "piano_tones";
    private static final int SAMPLE_RATE = 22050;
    private static final int TONE_SAMPLES = SAMPLE_RATE / 2;
    private static final int WAV_HEADER_BYTES = 44;
    private static final int WAV_FILE_BYTES = WAV_HEADER_BYTES + TONE_SAMPLES * 2;

    private static final int DEFAULT_MAX_STREAMS = 10;
    private static final long AUTO_PLAY_PRESS_MS = 150;

    private static final int WHITE_PRESSED_COLOR = 0xFFBDBDBD;
    private static final int BLACK_PRESSED_COLOR = 0xFF757575;
    private static final int OUTLINE_COLOR = 0xFF333333;

    /** One key: identity, pitch, bounds in piano coordinates and state. */
    private static final class Key {
        final PianoKeyType type;
        final int group;
        final int position;
        final PianoVoice voice;
        final double frequency;
        final RectF bounds = new RectF();
        // SoundPool id, 0 while not loaded; guarded by lock
        int soundId;
        // UI thread only
        int touchCount;
        boolean autoPressed;

        Key(PianoKeyType type, int group, int position) {
            this.type = type;
            this.group = group;
            this.position = position;
            boolean white = type == PianoKeyType.WHITE;
            this.voice = PianoVoice.values()[white ? position : BLACK_LEFT_WHITE[position]];
            int semitone = white ? WHITE_SEMITONES[position] : BLACK_SEMITONES[position];
            int midi = 12 * (group + 1) + semitone;
            this.frequency = 440.0 * Math.pow(2.0, (midi - 69) / 12.0);
        }

        boolean isPressed() {
            return touchCount > 0 || autoPressed;
        }

        String fileName() {
            return group + "_" + (type == PianoKeyType.WHITE ? "W" : "B") + "_" + position + ".wav";
        }
    }

    private final Key[] whiteKeys = new Key[GROUP_COUNT * WHITE_PER_GROUP];
    private final Key[] blackKeys = new Key[GROUP_COUNT * BLACK_PER_GROUP];
    private final List<Key> allKeys = new ArrayList<>();
    // Key held by each touching pointer id
    private final SparseArray<Key> touched = new SparseArray<>();

    private final Object lock = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint fillPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    private int whiteKeyWidth;
    private SoundPool soundPool; // guarded by lock
    private boolean initialized;

    private OnPianoListener pianoListener;
    private OnLoadAudioListener loadAudioListener;
    private OnPianoAutoPlayListener autoPlayListener;

    public PianoView(Context context) {
        this(context, null);
    }

    public PianoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PianoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        whiteKeyWidth = Math.max(1, Math.round(WHITE_KEY_WIDTH_DP * density));

        // Per group: white keys, then black keys
        for (int g = 0; g < GROUP_COUNT; g++) {
            for (int p = 0; p < WHITE_PER_GROUP; p++) {
                Key key = new Key(PianoKeyType.WHITE, FIRST_GROUP + g, p);
                whiteKeys[g * WHITE_PER_GROUP + p] = key;
                allKeys.add(key);
            }
            for (int p = 0; p < BLACK_PER_GROUP; p++) {
                Key key = new Key(PianoKeyType.BLACK, FIRST_GROUP + g, p);
                blackKeys[g * BLACK_PER_GROUP + p] = key;
                allKeys.add(key);
            }
        }

        fillPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(OUTLINE_COLOR);
        outlinePaint.setStrokeWidth(Math.max(1f, density));
    }

    // ---- Listeners and sound pool ----

    public void setPianoListener(OnPianoListener listener) {
        pianoListener = listener;
    }

    public void setLoadAudioListener(OnLoadAudioListener listener) {
        loadAudioListener = listener;
    }

    public void setAutoPlayListener(OnPianoAutoPlayListener listener) {
        autoPlayListener = listener;
    }

    /** Replaces the SoundPool; if tones were already loading or loaded, they are loaded again. */
    public void setSoundPollMaxStream(int max) {
        replaceSoundPool(createSoundPool(max));
        if (initialized) {
            startLoading();
        }
    }

    // Releases the current pool, whose sound ids go with it, and puts pool in its place
    private void replaceSoundPool(SoundPool pool) {
        synchronized (lock) {
            if (soundPool != null) {
                soundPool.release();
            }
            soundPool = pool;
            for (Key key : allKeys) {
                key.soundId = 0;
            }
        }
    }

    private static SoundPool createSoundPool(int max) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        return new SoundPool.Builder().setMaxStreams(max).setAudioAttributes(attributes).build();
    }

    // ---- Size and scrolling ----

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getPianoWidth() {
        return whiteKeys.length * whiteKeyWidth;
    }

    /** Scrolls to progress 0..100 of the part of the keyboard that does not fit. */
    public void scroll(int progress) {
        int p = Math.max(0, Math.min(100, progress));
        int max = Math.max(0, getPianoWidth() - getLayoutWidth());
        scrollTo(max * p / 100, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutKeys(h);
        if (!initialized && w > 0) {
            initialized = true;
            if (pianoListener != null) {
                pianoListener.onPianoInitFinish();
            }
            startLoading();
        }
    }

    // Key bounds in piano coordinates for the given view height
    private void layoutKeys(int height) {
        for (int i = 0; i < whiteKeys.length; i++) {
            float left = (float) i * whiteKeyWidth;
            whiteKeys[i].bounds.set(left, 0, left + whiteKeyWidth, height);
        }
        float blackWidth = whiteKeyWidth * BLACK_WIDTH_RATIO;
        float blackHeight = height * BLACK_HEIGHT_RATIO;
        for (Key key : blackKeys) {
            int leftWhite = (key.group - FIRST_GROUP) * WHITE_PER_GROUP + BLACK_LEFT_WHITE[key.position];
            // Centred on the right edge of the white key to its left
            float centre = (float) (leftWhite + 1) * whiteKeyWidth;
            key.bounds.set(centre - blackWidth / 2, 0, centre + blackWidth / 2, blackHeight);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAutoPlay();
        replaceSoundPool(null);
    }

    // ---- Drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is already translated by the scroll; skip keys out of view
        float viewLeft = getScrollX();
        float viewRight = viewLeft + getWidth();
        for (Key key : whiteKeys) {
            if (key.bounds.right < viewLeft || key.bounds.left > viewRight) {
                continue;
            }
            fillPaint.setColor(key.isPressed() ? WHITE_PRESSED_COLOR : Color.WHITE);
            canvas.drawRect(key.bounds, fillPaint);
            canvas.drawRect(key.bounds, outlinePaint);
        }
        for (Key key : blackKeys) {
            if (key.bounds.right < viewLeft || key.bounds.left > viewRight) {
                continue;
            }
            fillPaint.setColor(key.isPressed() ? BLACK_PRESSED_COLOR : Color.BLACK);
            canvas.drawRect(key.bounds, fillPaint);
        }
    }

    // ---- Touch ----

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerId = event.getPointerId(index);
                releasePointer(pointerId);
                Key key = keyAt(event.getX(index) + getScrollX(), event.getY(index));
                if (key != null) {
                    touched.put(pointerId, key);
                    key.touchCount++;
                    playKey(key);
                    invalidate();
                    if (pianoListener != null) {
                        pianoListener.onPianoClick(key.type, key.voice, key.group, key.position);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                releasePointer(event.getPointerId(index));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No pointer is left down
                releaseTouches();
                break;
            default:
                break;
        }
        return true;
    }

    // Key under a point in piano coordinates; black keys lie on top
    private Key keyAt(float x, float y) {
        for (Key key : blackKeys) {
            if (key.bounds.contains(x, y)) {
                return key;
            }
        }
        for (Key key : whiteKeys) {
            if (key.bounds.contains(x, y)) {
                return key;
            }
        }
        return null;
    }

    private void releasePointer(int pointerId) {
        Key key = touched.get(pointerId);
        if (key != null) {
            touched.remove(pointerId);
            key.touchCount = Math.max(0, key.touchCount - 1);
            invalidate();
        }
    }

    private void releaseTouches() {
        touched.clear();
        for (Key key : allKeys) {
            key.touchCount = 0;
        }
        invalidate();
    }

    private void playKey(Key key) {
        synchronized (lock) {
            if (soundPool != null && key.soundId != 0) {
                soundPool.play(key.soundId, 1f, 1f, 1, 0, 1f);
            }
        }
    }

    // ---- Auto play ----

    /** Plays the notes one after another on the UI thread, each followed by its break. */
    public void autoPlay(List<AutoPlayEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final List<AutoPlayEntity> notes = new ArrayList<>(list);
        Runnable start = () -> {
            // A new melody replaces one still playing
            releaseAutoPlay();
            if (autoPlayListener != null) {
                autoPlayListener.onPianoAutoPlayStart();
            }
            playStep(notes, 0);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            handler.post(start);
        }
    }

    private void playStep(List<AutoPlayEntity> notes, int i) {
        AutoPlayEntity note = notes.get(i);
        long breakTime = note == null ? 0 : Math.max(0, note.getBreakTime());
        Key key = note == null ? null : findKey(note.getType(), note.getGroup(), note.getPosition());
        if (key != null) {
            playKey(key);
            key.autoPressed = true;
            invalidate();
            handler.postDelayed(() -> {
                key.autoPressed = false;
                invalidate();
            }, Math.min(AUTO_PLAY_PRESS_MS, breakTime));
        }
        if (i + 1 < notes.size()) {
            handler.postDelayed(() -> playStep(notes, i + 1), breakTime);
        } else {
            handler.postDelayed(() -> {
                if (autoPlayListener != null) {
                    autoPlayListener.onPianoAutoPlayEnd();
                }
            }, breakTime);
        }
    }

    // Key for a type, group 1..7 and position, or null if out of range
    private Key findKey(PianoKeyType type, int group, int position) {
        int g = group - FIRST_GROUP;
        if (g < 0 || g >= GROUP_COUNT || position < 0) {
            return null;
        }
        if (type == PianoKeyType.WHITE && position < WHITE_PER_GROUP) {
            return whiteKeys[g * WHITE_PER_GROUP + position];
        }
        if (type == PianoKeyType.BLACK && position < BLACK_PER_GROUP) {
            return blackKeys[g * BLACK_PER_GROUP + position];
        }
        return null;
    }

    /** Stops a running auto play; its end callback is not called. */
    public void releaseAutoPlay() {
        handler.removeCallbacksAndMessages(null);
        for (Key key : allKeys) {
            key.autoPressed = false;
        }
        postInvalidate();
    }

    // ---- Tone loading ----

    private void startLoading() {
        final SoundPool pool;
        synchronized (lock) {
            // A pool of the default size unless setSoundPollMaxStream made one
            if (soundPool == null) {
                soundPool = createSoundPool(DEFAULT_MAX_STREAMS);
            }
            pool = soundPool;
        }
        final File dir = new File(getContext().getCacheDir(), TONE_DIR);
        Thread thread = new Thread(() -> loadTones(pool, dir), "PianoView-tones");
        thread.setDaemon(true);
        thread.start();
    }

    // Background thread: writes missing tone files and loads them into pool
    private void loadTones(SoundPool pool, File dir) {
        try {
            post(() -> {
                if (loadAudioListener != null) {
                    loadAudioListener.loadPianoAudioStart();
                }
            });
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Cannot create " + dir);
            }
            int total = allKeys.size();
            int lastPercent = -1;
            for (int i = 0; i < total; i++) {
                Key key = allKeys.get(i);
                File file = new File(dir, key.fileName());
                if (!file.isFile() || file.length() != WAV_FILE_BYTES) {
                    writeTone(file, key.frequency);
                }
                int id = pool.load(file.getAbsolutePath(), 1);
                synchronized (lock) {
                    if (pool != soundPool) {
                        return; // pool replaced or released: this load is abandoned
                    }
                    key.soundId = id;
                }
                int percent = (i + 1) * 100 / total;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(() -> {
                        if (loadAudioListener != null) {
                            loadAudioListener.loadPianoAudioProgress(percent);
                        }
                    });
                }
            }
            post(() -> {
                if (loadAudioListener != null) {
                    loadAudioListener.loadPianoAudioFinish();
                }
            });
        } catch (Exception e) {
            boolean current;
            synchronized (lock) {
                current = pool == soundPool;
            }
            if (current) {
                post(() -> {
                    if (loadAudioListener != null) {
                        loadAudioListener.loadPianoAudioError(e);
                    }
                });
            }
        }
    }

    // Writes a 0.5 s sine tone with a short attack, a decay and a fade-out, via a temp file
    private static void writeTone(File file, double frequency) throws IOException {
        int dataBytes = TONE_SAMPLES * 2;
        ByteBuffer buf = ByteBuffer.allocate(WAV_FILE_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII));
        buf.putInt(36 + dataBytes);
        buf.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buf.put("fmt ".getBytes(StandardCharsets.US_ASCII));
        buf.putInt(16);                 // fmt chunk size
        buf.putShort((short) 1);        // PCM
        buf.putShort((short) 1);        // mono
        buf.putInt(SAMPLE_RATE);
        buf.putInt(SAMPLE_RATE * 2);    // byte rate
        buf.putShort((short) 2);        // block align
        buf.putShort((short) 16);       // bits per sample
        buf.put("data".getBytes(StandardCharsets.US_ASCII));
        buf.putInt(dataBytes);

        int attack = SAMPLE_RATE / 200; // 5 ms
        int fade = SAMPLE_RATE / 20;    // 50 ms
        for (int n = 0; n < TONE_SAMPLES; n++) {
            double t = (double) n / SAMPLE_RATE;
            double envelope = 0.6 * Math.exp(-3.0 * t);
            if (n < attack) {
                envelope *= (double) n / attack;
            }
            int left = TONE_SAMPLES - 1 - n;
            if (left < fade) {
                envelope *= (double) left / fade;
            }
            double sample = envelope * Math.sin(2 * Math.PI * frequency * t);
            buf.putShort((short) Math.round(sample * Short.MAX_VALUE));
        }

        File tmp = new File(file.getParentFile(), file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(buf.array());
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            if (!file.isFile() || file.length() != WAV_FILE_BYTES) {
                throw new IOException("Cannot write " + file);
            }
        }
    }
}
