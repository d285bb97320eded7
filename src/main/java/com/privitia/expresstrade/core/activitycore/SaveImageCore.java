package com.privitia.expresstrade.core.activitycore;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The picture file that the camera writes, the crop overwrites and the profile editors read.
 */
public class SaveImageCore {
    private static SaveImageCore saveImageCore;

    /**
     * Null when no external storage is mounted to hold the picture.
     */
    public static SaveImageCore getSaveImageCoer() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        if (saveImageCore == null) {
            saveImageCore = new SaveImageCore();
        }
        return saveImageCore;
    }

    public Uri getImageUri() {
        File dir = new File(Environment.getExternalStorageDirectory(), "expresstrade");
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "photo.jpg"));
    }
}
