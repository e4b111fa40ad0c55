package com.quatenor.app.common.utils;

import android.os.Environment;

import com.quatenor.app.util.AppStorage;

import java.io.File;

/**
 * The app key and token the IM SDK logs in with: the ones saved on the server set-up screen, or
 * the configured defaults.
 */
public class AppCredentials {

    public static String getAppKey() {
        return PreferenceStore.getString(PreferenceKey.SETTINGS_CUSTOM_APPKEY);
    }

    public static String getAppToken() {
        return PreferenceStore.getString(PreferenceKey.SETTINGS_CUSTOM_TOKEN);
    }

    /** The folder of the pictures the user picks or takes. */
    public static final String IMAGE_DIR = AppStorage.getImageDir();

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** @return a new file in the picture folder for the camera to write */
    public static File getCaptureFile() {
        return new File(IMAGE_DIR, "capture_" + System.currentTimeMillis() + ".jpg");
    }
}
