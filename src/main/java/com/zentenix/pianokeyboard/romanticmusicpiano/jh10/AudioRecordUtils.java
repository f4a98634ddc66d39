/*
 * Finds, times, copies and deletes WAV recordings stored on the device. readSavedRecords lists a
 * save folder and keeps the files whose names follow the audio_record_<millis> pattern. It turns
 * each one into a list item with a formatted date, an MM:SS duration from getFileDuration and a
 * running name. An instance holds two paths, the current recording and a temporary file, which the
 * synchronized path builders set and the getters return. saveRecordFile copies a finished
 * recording into the same directory under a timestamped audio_record_ name, which is the pattern
 * the listing accepts.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every instance method locks on the instance, saveRecordFile through a synchronized block, so
 * path updates, copies and deletes on one object run one at a time. The listing and duration
 * helpers are static and share no state with instances.
 */
public class AudioRecordUtils {

    /**
     * Last path built by getTempRecordFilePath or given to setTempFilePath; null until one of them
     * runs.
     */
    private String tempFilePath;

    /**
     * Last path built by getRecordFilePath(root, name), with .wav appended, or given to
     * setRecordFilePath; null until then.
     */
    private String recordFilePath;

    /*
     *
     * For Getting the List of Audio files
     *
     * */
    public static List<RecordsListViewItem> readSavedRecords(Context context) {
        File fileOrDirectory;
        List<RecordsListViewItem> recordsList = new ArrayList<>();

        // External storage is used when its state is mounted, otherwise the app's private files
        // directory; both use the same folder name from resources.
        if (isSDCardAvailable())
            fileOrDirectory = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_save_folder));
        else
            fileOrDirectory = new File(context.getFilesDir(), context.getString(R.string.app_save_folder));

        // A missing folder, or a plain file with that name, yields an empty list.
        if (fileOrDirectory.isDirectory()) {
            try {

                SimpleDateFormat previousDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                SimpleDateFormat currentDateFormat = new SimpleDateFormat("dd MMMMM yyyy HH:mm");

                int number = 1;

                // listFiles can return null, and iterating it then throws a NullPointerException
                // that the outer catch logs, so the result is empty. Items are numbered in
                // whatever order listFiles gives, not by their timestamps.
                for (File child : fileOrDirectory.listFiles()) {
                    try {

                        String fileName = child.getName();
                        /***********************************************************************
                         *
                         * First formatting the string to trim out the audio and audio_record word
                         * Then converting the last string in time format
                         *
                         ************************************************************************/
                        String spittedStrings[] = fileName.split("_");
                        // A name is accepted when its first underscore part is audio or its second
                        // is record. For audio_record_1700000000000.wav the parts are audio,
                        // record and 1700000000000.wav, so it matches. A name with no underscore
                        // has one part and is ignored.
                        if (spittedStrings.length > 1 && (spittedStrings[0].equals("audio") || spittedStrings[1].equals("record"))) {

                            // The timestamp is taken from after the last underscore, and the last
                            // four characters are treated as the extension, as in .wav.
                            String timeString = spittedStrings[spittedStrings.length - 1];

                            /***********************************************************************
                             *
                             * It retrieves only the numerical part of the string and also removes
                             * the file extension
                             *
                             ************************************************************************/
                            timeString = timeString.substring(0, timeString.length() - 4);
                            // A tail shorter than the extension throws IndexOutOfBoundsException above,
                            // and one that is not a number throws NumberFormatException here. The
                            // per-file catch logs either; that file is skipped and does not use up a
                            // number.
                            Long time = Long.parseLong(timeString);
                            Calendar calendar = Calendar.getInstance();
                            // The number is read as epoch milliseconds, which is how
                            // saveRecordFile stamps the names it writes.
                            calendar.setTimeInMillis(time);

                            String formattedTime = currentDateFormat.format(calendar.getTime());
                            // Opens each file with a metadata reader, so listing cost grows with
                            // the number of recordings; a file it cannot read shows 00:00.
                            String duration = AudioRecordUtils.getFileDuration(child.getAbsolutePath(), context);

                            RecordsListViewItem recordsListViewItem = new RecordsListViewItem();
                            recordsListViewItem.setDate(formattedTime);
                            recordsListViewItem.setDuration(duration);
                            recordsListViewItem.setFilePath(child.getAbsolutePath());
                            recordsListViewItem.setPlay(false);
                            recordsListViewItem.setName("Audio record " + number);
                            number++;
                            recordsList.add(recordsListViewItem);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return recordsList;
    }

    /**
     * Reports a file's length as MM:SS. Null or empty paths and any caught reader failure leave
     * the duration at zero, giving 00:00.
     */
    public static String getFileDuration(String filepath, Context context) {
        long duration = 0;

        if (filepath != null && filepath.length() > 0) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                Uri uri = Uri.parse(filepath);
                mmr.setDataSource(context, uri);
                // extractMetadata returns the duration in milliseconds as text. A null or
                // non-numeric value makes parseInt throw NumberFormatException, a subclass of
                // IllegalArgumentException, so it is caught below and duration stays 0.
                duration = Integer
                        .parseInt(mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally so the retriever is freed whether or not reading
                    // succeeded.
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // For 125000 ms, seconds is (125000 % 60000) / 1000 = 5 and minutes is 125000 / 60000 = 2,
        // giving 02:05 after padding. Leftover milliseconds are dropped, not rounded.
        String seconds = String.valueOf((duration % 60000) / 1000);
        String minutes = String.valueOf(duration / 60000);

        if (seconds.length() == 1) {
            try {
                seconds = "0" + seconds;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        // Only single digits are padded, so 100 minutes or more prints three digits; 6000000 ms
        // gives 100:00.
        if (minutes.length() == 1) {
            try {
                minutes = "0" + minutes;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return minutes + ":" + seconds; // MM:SS
    }

    //Checking that sdCard Available or not
    private static boolean isSDCardAvailable() {
        // True only for the mounted state; read-only mounts and other states make readSavedRecords
        // fall back to internal storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /*
     *
     * Audio Record file path
     *
     * */
    public synchronized String getRecordFilePath(String root, String recordFileName) {

        // root is resolved under the external storage directory whatever isSDCardAvailable
        // reports, and missing folders are created first.
        File filesDirectory = new File(Environment.getExternalStorageDirectory().getPath(), root);

        if (!filesDirectory.exists()) {
            try {
                filesDirectory.mkdirs();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        // .wav is appended here, so callers pass the name without an extension; the result is also
        // stored for the no-argument getter.
        this.recordFilePath = filesDirectory.getAbsolutePath() + "/" + recordFileName + ".wav";
        return recordFilePath;
    }

    public synchronized String getRecordFilePath() {
        return recordFilePath;
    }

    public synchronized void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    /**
     * Returns true only when an existing file was removed.
     */
    public synchronized boolean deleteRecordFile(String recordFilePath) {
        try {
            // Null or empty paths return false at once; a path with no file behind it returns
            // false after the exists check.
            if (recordFilePath != null && recordFilePath.length() > 0) {
                try {
                    File recordFile = new File(recordFilePath);
                    if (recordFile.exists()) {
                        try {
                            return recordFile.delete();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the file at recordFilePath to a new audio_record_<current millis>.wav in the same
     * directory and leaves the source in place. It returns true only when the copy ends and both
     * streams close; null, empty or missing paths return false.
     */
    public boolean saveRecordFile(String recordFilePath) {
        synchronized (this) {
            boolean saveFlag = false;
            try {
                if (recordFilePath != null && recordFilePath.length() > 0) {
                    try {
                        File recordFile = new File(recordFilePath);
                        if (recordFile.exists()) {
                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                // The path must contain a '/', since the text before the last one
                                // becomes the target directory. With dir/take.wav and a current
                                // time of 1700000000000, the copy is
                                // dir/audio_record_1700000000000.wav, a name readSavedRecords
                                // accepts.
                                File preparedTempFile = new File(recordFilePath.substring(0, recordFilePath.lastIndexOf('/')) + "/audio_record_" + System.currentTimeMillis() + ".wav");

                                in = new FileInputStream(recordFile);
                                out = new FileOutputStream(preparedTempFile);

                                // Copied in 1024-byte chunks; read returns -1 at end of file,
                                // which the len <= 0 test turns into the loop exit.
                                byte[] buf = new byte[1024];
                                int len;
                                // A read or write failure ends the copy through the outer catch, and
                                // the save is reported as failed.
                                while (true) {
                                    try {
                                        len = in.read(buf);
                                        if (len <= 0) {
                                            break;
                                        }
                                        out.write(buf, 0, len);
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    in.close();
                                    out.close();
                                    // Set only after both closes succeed, so a close failure still
                                    // reports false even though data may already be on disk.
                                    saveFlag = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } finally {
                                // Closes what a failed copy left open; closing again does nothing.
                                try {
                                    if (in != null) in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (out != null) out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return saveFlag;
        }
    }

    //Create a path for temporary file
    public synchronized String getTempRecordFilePath(String root, String recordFileName) {

        // As in getRecordFilePath, the folder lives under external storage and is created if
        // missing, but no extension is added to recordFileName.
        File filesDirectory = new File(Environment.getExternalStorageDirectory().getPath(), root);

        if (!filesDirectory.exists()) {
            try {
                filesDirectory.mkdirs();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        String tempPath = filesDirectory.getAbsolutePath() + "/" + recordFileName;
        File records = new File(tempPath);
        // Any file already at the temp path is deleted so a new recording starts from nothing.
        if (records.exists()) {
            try {
                records.delete();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Stored through the setter, so getTempFilePath returns this path until another call
        // replaces it.
        setTempFilePath(tempPath);

        return tempPath;
    }

    public synchronized String getTempFilePath() {
        return tempFilePath;
    }

    public synchronized void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }
}
