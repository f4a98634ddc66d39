/*
 * Runs a full-screen landscape piano screen: a PianoView scrolled by a seek bar, a button that
 * auto-plays a melody list read from an asset config, a microphone recorder, and a button that
 * opens RecordsWindow, with an interstitial first when online. A progress dialog blocks input
 * until PianoView reports that its audio has loaded. Recording is driven by the shared volatile
 * flag isMICRecording. The record button sets it and starts a RecordAudioTask, whose background
 * loop writes raw PCM while a timer thread counts seconds into audioRECTime and posts label
 * updates. Clearing the flag ends both loops; the task then builds a WAV, and the timer thread has
 * AudioRecordUtils save it on the UI thread.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano.PianoKeyType;
import com.chengtao.pianoview.entity.Piano.PianoVoice;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;
import com.chengtao.pianoview.utils.AutoPlayUtils;
import com.chengtao.pianoview.view.PianoView;
import com.google.android.gms.ads.AdListener;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AdsConfig;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.receiver.ConnectivityChangeReceiver;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the listener for PianoView's key, auto-play and audio-load callbacks, for the seek bar,
 * and for all three buttons, so every one of these callbacks arrives in this one object.
 */
public class MainActivity extends Activity implements OnPianoListener, OnLoadAudioListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnPianoAutoPlayListener
{
    private static final String CONFIG_FILE_NAME = "simple_little_star_config";
    /**
     * Passed as the fourth AutoPlayEntity argument for ordinary notes in initLitterStarList; the
     * long value is used on the last note of each phrase.
     */
    private static final long LITTER_STAR_BREAK_SHORT_TIME = 500;
    private static final long LITTER_STAR_BREAK_LONG_TIME = 1000;

    /**
     * Compile-time switch: true loads the melody from the asset file, false builds it in code with
     * initLitterStarList.
     */
    private static final boolean USE_CONFIG_FILE = true;
    /**
     * Value in dp, converted to pixels by convertDpToPixel in onCreate before it is set as the
     * seek bar's thumb offset.
     */
    private static final float SEEKBAR_OFFSET_SIZE = -12;

    private PianoView pianoView;
    private SeekBar seekBar;
    Button btnMusic;
    ImageView record;
    ImageView nfiles;
    ProgressDialog progressDoalog;

    public boolean isPause = false;
    /**
     * True while an auto-play runs; it guards btn_music and is also cleared by resetMediaPlayer.
     */
    public boolean isPlay = false;

    private TextView audioRECTimeLabel;
    /**
     * Seconds elapsed in the current recording, written by the timer thread and read on the UI
     * thread, hence volatile; it is reset to 0 when recording starts or stops and when the timer
     * loop ends.
     */
    public volatile int audioRECTime = 0;
    /**
     * Percent of the piano's full width covered by its visible layout, computed on the first
     * button click; it stays 0, and is retried on the next click, if the computation throws or
     * rounds down to 0.
     */
    private int scrollProgress = 0;

    /**
     * Melody played by btn_music; it stays null if the asset file cannot be opened.
     */
    private ArrayList<AutoPlayEntity> litterStarList = null;

    /**
     * Main-looper handler created in onCreate; runOnUI posts through it, so it must exist before
     * any recording thread calls runOnUI.
     */
    public static Handler UIHandler;

    public final static int RequestPermissionCode = 1;

    /**
     * Holds the current recording's file paths; it is replaced on every new recording, after the
     * previous record file is deleted.
     */
    private AudioRecordUtils audioRecordUtils = null;
    /**
     * One stop signal shared by the UI, the capture loop in doInBackground and the timer thread;
     * volatile so both background loops see the change.
     */
    private volatile boolean isMICRecording = false;
    private MediaPlayer mediaPlayer = null;
    /**
     * The latest recording task, cancelled before a new one is started.
     */
    private RecordAudioTask audioRECTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen flags are requested before super.onCreate and
        // setContentView, because a window feature cannot be requested once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UIHandler = new Handler(Looper.getMainLooper());

        pianoView = findViewById(R.id.pv);
        // Passes 10 to PianoView as the maximum number of sound streams.
        pianoView.setSoundPollMaxStream(10);

        seekBar = findViewById(R.id.sb);
        // For example, on a 320 dpi screen -12 dp becomes -12 * 320 / 160 = -24 pixels.
        seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));

        btnMusic = findViewById(R.id.btn_music);
        record = findViewById(R.id.record);
        nfiles = findViewById(R.id.nfiles);
        audioRECTimeLabel = findViewById(R.id.mpRecTime);

        pianoView.setPianoListener(this);
        pianoView.setAutoPlayListener(this);
        pianoView.setLoadAudioListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        btnMusic.setOnClickListener(this);
        record.setOnClickListener(this);
        nfiles.setOnClickListener(this);

        AssetManager assetManager = getAssets();
        if (USE_CONFIG_FILE) {
            try {
                // If this throws an IOException, the error is logged and litterStarList stays
                // null.
                litterStarList = AutoPlayUtils.getAutoPlayEntityListByCustomConfigInputStream(assetManager.open(CONFIG_FILE_NAME));
            } catch (IOException e) {
                Log.e("TAG", e.getMessage());
            }
        } else {
            initLitterStarList();
        }

        // Non-cancellable dialog shown until loadPianoAudioFinish dismisses it;
        // loadPianoAudioProgress rewrites its message with the percentage.
        progressDoalog = new ProgressDialog(MainActivity.this);
        progressDoalog.setCancelable(false);
        progressDoalog.setCanceledOnTouchOutside(false);
        progressDoalog.setMessage("Loading Assets... Please Wait");
        progressDoalog.show();

    }

    /**
     * Builds the melody in code as white keys in group 4; the third argument picks the key,
     * matching the solfège comments (0 do, 1 re, 2 mi, 3 fa, 4 sol, 5 la).
     */
    private void initLitterStarList() {
        litterStarList = new ArrayList<>();
        // do
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        // sol
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        // la
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        // sol
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_LONG_TIME));
        // fa
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        // mi
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        // re
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        // do
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_LONG_TIME));
        // sol
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        // fa
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        // mi
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        // re
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_LONG_TIME));
        // sol
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        // fa
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        // mi
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        // re
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_LONG_TIME));
        // do
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        // sol
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        // la
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        // sol
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_LONG_TIME));
        // fa
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        // mi
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        // re
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        // do
        litterStarList.add(new AutoPlayEntity(PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_LONG_TIME));
    }

    @Override
    public void onPianoInitFinish() {

    }

    @Override
    public void onPianoClick(PianoKeyType pianoKeyType, PianoVoice pianoVoice, int group, int toneIndex) {

    }



    @Override
    public void loadPianoAudioStart() {

    }

    @Override
    public void loadPianoAudioFinish() {
        // Closes the blocking dialog opened in onCreate, which re-enables input.
        progressDoalog.dismiss();
        Toast.makeText(getApplicationContext(),"Let's Play !", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadPianoAudioError(Exception e) {

    }

    @Override
    public void loadPianoAudioProgress(int progress) {
        progressDoalog.setMessage("Loading Assets... "+ progress + " %");
        Log.e("TAG","progress:"+ progress);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Forwards every progress change straight to PianoView.scroll, including programmatic
        // changes, since fromUser is not checked.
        pianoView.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onPianoAutoPlayStart() {
        // Set while the melody plays so btn_music does not start a second one; onPianoAutoPlayEnd
        // clears it.
        isPlay = true;
    }
    @Override
    public void onPianoAutoPlayEnd() {
        // Lets btn_music start the melody again.
        isPlay = false;
    }

    @Override
    protected void onResume() {
        // Locks the screen to landscape each time the activity resumes.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Runs on the first click of any button. For example, a 1000 px layout over a 4000 px
        // piano gives 1000 * 100 / 4000 = 25.
        if(scrollProgress == 0){
            try {
                scrollProgress = (pianoView.getLayoutWidth() * 100 ) / pianoView.getPianoWidth();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        switch (v.getId()){
            case R.id.record:

                // Recording needs both storage and microphone permission; without them this click
                // only requests them, and the user must press again after granting.
                if (checkPermission()) {
                    // Second press: clearing the flag stops the capture loop and the timer thread,
                    // which then build and save the file; audioRECTime is reset for the next run.
                    if (isMICRecording) {
                        record.setImageResource(R.drawable.nrec);
                        isMICRecording = false;
                        audioRECTime = 0;
                    } else {
                        // First press: the flag is set before the task starts, because the
                        // doInBackground loop and the timer thread exit at once while it is false.
                        isMICRecording = true;
                        audioRECTime = 0;
                        record.setImageResource(R.drawable.nrecactive);
                        audioRECTimeLabel.setText("00:00");
                        // Stops any MediaPlayer and clears isPlay and isPause.
                        resetMediaPlayer();
                        if(audioRecordUtils != null)
                        {
                            try {
                                // Removes the previous recording's file at its stored path before
                                // the helper is replaced.
                                audioRecordUtils.deleteRecordFile(audioRecordUtils.getRecordFilePath());
                            }catch (OutOfMemoryError err)
                            {
                                err.printStackTrace();
                            }
                        }
                        audioRecordUtils = new AudioRecordUtils();
                        if (audioRECTask != null) {
                            try {
                                // Cancels an older task; its loops stop on isCancelled, and its
                                // timer thread then skips the save.
                                audioRECTask.cancel(true);
                                audioRECTask = null;
                            }catch (OutOfMemoryError err)
                            {
                                err.printStackTrace();
                            }
                        }
                        audioRECTask = new RecordAudioTask();
                        // Hands the new helper to doInBackground; the same object stays in
                        // audioRecordUtils for the timer thread's save step.
                        audioRECTask.execute(audioRecordUtils);

                    }
                }
                else
                    requestPermission();
                break;
            case R.id.btn_music:
                // Ignored while a melody plays, since onPianoAutoPlayStart sets isPlay.
                if(!isPlay)
                    pianoView.autoPlay(litterStarList);
                break;
            case R.id.nfiles:
                creationClick(true);
                break;
        }
    }

    /**
     * Opens RecordsWindow, showing an interstitial first when ConnectivityChangeReceiver reports a
     * connection. The first call registers a listener with AdsConfig.setAdmobInterstitial that
     * opens the window when the ad closes. If that ad fails to load, the method calls itself with
     * isFirst false, which uses AdsConfig.setStartAppInterstitialAds and opens the window when
     * that ad is hidden or not displayed. When offline, the window opens at once.
     */
    private void creationClick(boolean isFirst) {
        if(ConnectivityChangeReceiver.isConnected()){
            if(isFirst)
                AdsConfig.setAdmobInterstitial(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(MainActivity.this, RecordsWindow.class));
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        creationClick(false);
                    }
                });
            else
                AdsConfig.setStartAppInterstitialAds(MainActivity.this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener(){


                    @Override
                    public void adHidden(Ad ad) {
                        startActivity(new Intent(MainActivity.this, RecordsWindow.class));
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        startActivity(new Intent(MainActivity.this, RecordsWindow.class));
                    }
                });
        }else
            startActivity(new Intent(MainActivity.this, RecordsWindow.class));
    }

    /**
     * Stops and releases the player, then nulls the field so a later call leaves it alone. An
     * IllegalStateException from stop skips release and leaves the field set; both play flags are
     * cleared either way.
     */
    private void resetMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }catch (IllegalStateException ise)
            {
                ise.printStackTrace();
            }
        }
        isPlay = false;
        isPause = false;
    }

    /**
     * Requests storage and microphone together under RequestPermissionCode;
     * onRequestPermissionsResult reads the answers by this same order.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]
                {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    // Index 0 is storage and index 1 is audio, matching the array order in
                    // requestPermission.
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // Only a toast follows; recording starts when the user presses record again.
                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(MainActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this,"Permission Denied",Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
    public boolean checkPermission() {
        int storageResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int recordResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);
        // True only when both are granted; if either is missing, onClick calls requestPermission
        // instead of recording.
        return storageResult == PackageManager.PERMISSION_GRANTED &&
                recordResult == PackageManager.PERMISSION_GRANTED;
    }
    private float convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by the screen's densityDpi over the 160 dpi baseline.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends a running recording as the record button does, so the mic and its file are closed.
        isMICRecording = false;
        if (pianoView != null) {
            // Skipped if pianoView was never assigned.
            pianoView.releaseAutoPlay();
        }
    }

    // Run Code on UI Thread from the current thread
    public static void runOnUI(Runnable runnable) {
        // Lets background threads such as the timer thread update views; UIHandler must already be
        // set by onCreate.
        UIHandler.post(runnable);
    }

    // Async Task for Recording Audio
    @SuppressLint("StaticFieldLeak")
    private class RecordAudioTask extends AsyncTask<AudioRecordUtils, Double, Void> {
        final String AUDIO_RECORD_FOLDER = "PianoApp";
        final String AUDIO_RECORD_FILE = "input";
        final String AUDIO_RECORD_TEMP_FILE = "record_temp.raw";
        /**
         * Together with the fields below this fixes the format as 8000 Hz mono 16-bit PCM; the bit
         * count must agree with the encoding because both describe the samples that copyWAVFile
         * receives.
         */
        final byte AUDIO_RECORD_BITS_PER_SAMPLE = 16; // bits per sample (in bits)
        final int AUDIO_RECORD_SAMPLE_RATE = 8000;
        final int AUDIO_RECORD_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
        final int AUDIO_RECORD_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        /**
         * Timer thread for this task, started by doInBackground just before capture begins.
         */
        private Thread recordTimerThread = null;

        // Counts recording seconds and saves the record once recording stops
        private Runnable recordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Ticks once a second while recording; each tick bumps audioRECTime and posts a
                // label update unless the task was cancelled. An interrupt during sleep restores
                // the interrupt flag so the check at the top of the loop breaks out.
                while (isMICRecording ) {
                    if (Thread.currentThread().isInterrupted())
                        break;

                    try {
                        Thread.sleep(1000);
                        if (!isCancelled())
                        {
                            audioRECTime++;

                            recTimerUpdateUITask();
                        }
                        else
                        {
                            break;
                        }
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Clears the counter once recording stops or the task is cancelled.
                audioRECTime = 0;
                try {
                    // Waits for doInBackground to finish its last read and write input.wav before
                    // saving a copy; a cancelled task throws here and saves nothing below.
                    get();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The save runs on the UI thread and is skipped for a cancelled task; inside, it
                // also checks that a new recording has not begun, since isMICRecording would then
                // be true again.
                if (!isCancelled())
                    try{
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (!isMICRecording && audioRecordUtils != null) {
                                    try {
                                        // The boolean from saveRecordFile chooses between the
                                        // success toast and the error toast.
                                        if (audioRecordUtils.saveRecordFile(audioRecordUtils.getRecordFilePath())) {
                                            try {
                                                Toast.makeText(MainActivity.this, "File has been saved successfully", Toast.LENGTH_SHORT).show();
                                            } catch (Resources.NotFoundException nfe) {
                                                nfe.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                Toast.makeText(MainActivity.this, "Errors where detected while saving.", Toast.LENGTH_SHORT).show();
                                            } catch (OutOfMemoryError err)
                                            {
                                                err.printStackTrace();
                                            }
                                        }
                                    }catch (OutOfMemoryError err)
                                    {
                                        err.printStackTrace();
                                    }
                                }
                            }
                        });

                    }catch (OutOfMemoryError err)
                    {
                        err.printStackTrace();
                    }
            }
        };

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            Toast.makeText(MainActivity.this, "Recording Started", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(AudioRecordUtils... utils) {
            try {
                if (utils.length == 0)
                    return null;

                AudioRecordUtils audioRecordUtils = utils[0];
                // Stores the final record path, built from folder PianoApp and name input, on the
                // helper; the timer thread's save step reads it there.
                audioRecordUtils.setRecordFilePath(audioRecordUtils.getRecordFilePath(AUDIO_RECORD_FOLDER, AUDIO_RECORD_FILE));

                // The platform minimum for this format sizes both the short array and the
                // AudioRecord buffer, and is passed on to copyWAVFile.
                int bufferSize = AudioRecord.getMinBufferSize(AUDIO_RECORD_SAMPLE_RATE, AUDIO_RECORD_CHANNELS, AUDIO_RECORD_AUDIO_ENCODING);
                short[] audioData = new short[bufferSize];

                // Raw PCM goes to a temp file first; the final file is built from it after capture
                // ends.
                FileOutputStream os = new FileOutputStream(audioRecordUtils.getTempRecordFilePath(AUDIO_RECORD_FOLDER, AUDIO_RECORD_TEMP_FILE));

                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_RECORD_SAMPLE_RATE, AUDIO_RECORD_CHANNELS,
                        AUDIO_RECORD_AUDIO_ENCODING, bufferSize);

                if (recordTimerThread != null) {
                    try{
                        audioRECTime = 0;
                        recordTimerThread.interrupt();
                        recordTimerThread = null;
                    }catch (OutOfMemoryError err)
                    {
                        err.printStackTrace();
                    }
                }
                // The timer starts just before capture, so its first tick comes about a second
                // after recording begins.
                recordTimerThread = new Thread(recordTimerRunnable);
                recordTimerThread.start();

                record.startRecording();

                // Reads until the UI clears isMICRecording or the task is cancelled; each read
                // blocks until samples arrive.
                while (isMICRecording) {
                    if (isCancelled())
                        break;

                    try{
                        int bufferReadResult = record.read(audioData, 0, audioData.length);
                        if (bufferReadResult != AudioRecord.ERROR_INVALID_OPERATION) {
                            try {
                                // The count of shorts read is passed along so that only the filled
                                // part of the buffer is converted and written.
                                byte[] byteData = Glob.shortToByte(audioData, bufferReadResult);
                                os.write(byteData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (OutOfMemoryError err)
                    {
                        err.printStackTrace();
                    }
                }

                // Order matters: stop and release capture, close the temp stream so all bytes reach disk,
                // build the WAV from the temp file, then delete the temp file.
                record.stop();
                record.release();
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Builds the record file from the temp PCM, using the sample rate, bit depth and
                // buffer size above.
                Glob.copyWAVFile(audioRecordUtils.getTempFilePath(), audioRecordUtils.getRecordFilePath(),
                        AUDIO_RECORD_SAMPLE_RATE, AUDIO_RECORD_BITS_PER_SAMPLE, bufferSize);
                // delete temp file when done
                audioRecordUtils.deleteRecordFile(audioRecordUtils.getTempFilePath());
            }catch (OutOfMemoryError err)
            {
                err.printStackTrace();
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The result is always null; the timer thread's get() only waits for completion.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
    /**
     * Posts a label refresh. On the UI thread it checks isMICRecording again, so a tick that lands
     * after a stop does not overwrite the label.
     */
    public synchronized void recTimerUpdateUITask(){
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (isMICRecording) {
                    try {
                        int minutes = audioRECTime / 60;
                        int seconds = audioRECTime;

                        if (minutes > 0)
                            try {
                                seconds = audioRECTime - (minutes * 60);
                            }catch (OutOfMemoryError err)
                            {
                                err.printStackTrace();
                            }


                        // For example, audioRECTime 125 gives minutes 2 and seconds 125 - 120 = 5,
                        // shown as 02:05; under a minute, seconds is the whole count, so 42 shows
                        // as 00:42.
                        audioRECTimeLabel.setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds >= 10 ? "" : "0") + seconds);
                    }catch (OutOfMemoryError err)
                    {
                        err.printStackTrace();
                    }
                }
            }
        });
    }
}
