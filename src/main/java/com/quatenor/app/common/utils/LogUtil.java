/*
 * Thin wrappers over android.util.Log with a shared tag prefix.
 */
package com.quatenor.app.common.utils;

import android.util.Log;

/**
 * Log helper with tags made from class names.
 */
public class LogUtil {

    private static final String TAG_PREFIX = "Quatenor.";

    public static String getLogTag(Class<?> cls) {
        // For example, ChattingActivity.class gives "Quatenor.ChattingActivity".
        return TAG_PREFIX + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        // Without a tag, the bare prefix "Quatenor." is used as the tag.
        Log.d(TAG_PREFIX, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
