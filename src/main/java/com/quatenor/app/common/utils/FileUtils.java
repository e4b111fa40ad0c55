/*
 * One existence check on a path.
 */
package com.quatenor.app.common.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** @return true when the path names a file on the device */
    public static boolean fileExists(String path) {
        // Null or empty paths, and paths of directories, give false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
