package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Location and writing of the cached promo JSON.
 */
public class FileUtil {

    // The cache lives in the app's private files directory.
    public static File getHomeAdFile(Context context) {
        return new File(context.getFilesDir(), "home_ads_data.json");
    }

    /**
     * Replaces the file's content with data. A write error is only printed.
     */
    public static void saveFileToSdCard(File file, String data) {
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
