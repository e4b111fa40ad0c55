/*
 * Reads the IM key and token from PreferenceStore, falling back to PreferenceKey's defaults, and
 * names the chat's folders under the app's internal files directory. picDir and IMAGE_DIR are
 * computed once when the class loads, so ECApplication.getInstance must return the application by
 * then.
 */
package com.quatenor.app.common.utils;

import com.quatenor.app.ECApplication;
import android.os.Environment;

import com.quatenor.app.util.AppStorage;

import java.io.File;

/**
 * The app key and token the IM SDK logs in with: the ones saved on the server set-up screen, or
 * the configured defaults; and the folders of the chat's files.
 */
public class AppCredentials {

    public static String getAppKey() {
        return PreferenceStore.getString(PreferenceKey.SETTINGS_CUSTOM_APPKEY);
    }

    public static String getAppToken() {
        return PreferenceStore.getString(PreferenceKey.SETTINGS_CUSTOM_TOKEN);
    }

    /** The pictures the user sends. */
    public static final String picDir = new File(ECApplication.getInstance().getFilesDir(), "pic").getPath();

    /** Makes the chat's folders. */
    public static void ensureDirs() {
        // mkdirs does nothing for a folder that already exists; its result is not checked.
        new File(picDir).mkdirs();
        voiceDir().mkdirs();
        thumbnailDir().mkdirs();
        fileDir().mkdirs();
    }

    public static File voiceDir() {
        return new File(ECApplication.getInstance().getFilesDir(), "voice");
    }

    public static File thumbnailDir() {
        return new File(ECApplication.getInstance().getFilesDir(), "thumbnail");
    }

    public static File fileDir() {
        return new File(ECApplication.getInstance().getFilesDir(), "file");
    }

    /** @return the URL's last path segment */
    public static String fileNameFromUrl(String url) {
        // Without a slash, lastIndexOf gives -1, so the whole text comes back; "a/b/c.jpg" gives
        // "c.jpg".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The folder of the pictures the user picks or takes. */
    public static final String IMAGE_DIR = AppStorage.getImageDir();

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** @return a new file in the picture folder for the camera to write */
    public static File getCaptureFile() {
        // Named by the current millisecond, so two calls within the same millisecond return the
        // same file.
        return new File(IMAGE_DIR, "capture_" + System.currentTimeMillis() + ".jpg");
    }
}
