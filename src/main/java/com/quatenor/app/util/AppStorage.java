package com.quatenor.app.util;

import com.quatenor.app.ECApplication;

import java.io.File;

/**
 * The app's folders for files it makes: images, avatars, QR codes.
 */
public class AppStorage {

    /** Avatars the user picked, one folder per account. */
    public static final String avatarDir = getDir("avatar");

    public static String getStorageDir() {
        return getDir("files");
    }

    public static String getImageDir() {
        return getDir("image");
    }

    private static String getDir(String name) {
        File dir = new File(ECApplication.getInstance().getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
