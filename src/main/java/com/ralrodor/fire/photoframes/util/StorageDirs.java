package com.ralrodor.fire.photoframes.util;

import android.os.Environment;

import com.ralrodor.fire.photoframes.AppState;

import java.io.File;

/**
 * Folders of the app on external storage.
 */
public class StorageDirs {

    /**
     * The app folder's temporary folder, created when missing. MyShareActivity empties it each
     * time it opens an animation.
     */
    public static String getTempDirPath() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppState.appName + "/.temp/");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
