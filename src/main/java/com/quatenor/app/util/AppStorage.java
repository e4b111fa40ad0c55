/*
 * Creates named folders under the app's external files directory and returns their paths.
 * setAppName must run before anything reads apkFile or sdCardAvailable, because both stay unset
 * until then. avatarDir is made once, when the class first loads.
 */
package com.quatenor.app.util;

import android.os.Environment;

import com.quatenor.app.ECApplication;

import java.io.File;

/**
 * The app's folders for files it makes: images, avatars, QR codes, the downloaded APK.
 */
public class AppStorage {

    /** Avatars the user picked, one folder per account. */
    public static final String avatarDir = getDir("avatar");

    /** The APK a download writes to; set by setAppName. */
    public static File apkFile;

    /** Whether the external storage that holds apkFile is mounted; set by setAppName. */
    public static boolean sdCardAvailable;

    /** Names the APK after the app and looks whether the storage for it is there. */
    public static void setAppName(String appName) {
        sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        apkFile = new File(getDir("apk"), appName + ".apk");
    }

    public static String getStorageDir() {
        return getDir("files");
    }

    public static String getImageDir() {
        return getDir("image");
    }

    /**
     * mkdirs runs on every call, so the folder exists before a caller writes into it; an existing
     * folder is kept as it is. For example, getImageDir returns the "image" child of the external
     * files directory.
     */
    private static String getDir(String name) {
        File dir = new File(ECApplication.getInstance().getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
