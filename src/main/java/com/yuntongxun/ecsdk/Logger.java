/*
 * Static logging gate over android.util.Log: each level method funnels into print, which drops the
 * message unless enabled is true and otherwise prefixes the tag with TAG.
 */
package com.yuntongxun.ecsdk;

import android.util.Log;

public class Logger {

    public static final String TAG = "Logger.";

    /**
     * Starts false, and print returns before logging while it stays false.
     */
    private static boolean enabled = false;

    /**
     * 524288 bytes, half of MB (1048576).
     */
    public static final int MB_HALF = 1024 * 1024 / 2;
    public static final int MB = 1024 * 1024;

    /**
     * Builds a tag from a class: Foo.class gives "ECVideo.Foo" and null gives "ECVideo."; print
     * then logs it under "Logger.ECVideo.Foo".
     */
    public static String getLogger(Class<?> clazz) {
        if (clazz == null) {
            return "ECVideo.";
        }
        return "ECVideo." + clazz.getSimpleName();
    }

    public static void i(String tag, String msg) {
        Logger.print(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.print(Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.print(Log.ERROR, tag, msg);
    }

    public static void v(String tag, String msg) {
        Logger.print(Log.VERBOSE, tag, msg);
    }

    public static void print(int level, String tag, String msg) {
        if (!enabled)
            return;
        switch (level) {
            case Log.INFO:
                Log.i(TAG + tag, msg);
                break;

            case Log.DEBUG:
                Log.d(TAG + tag, msg);
                break;

            case Log.WARN:
                Log.w(TAG + tag, msg);
                break;

            case Log.ERROR:
                Log.e(TAG + tag, msg);
                break;

            case Log.VERBOSE:
                Log.v(TAG + tag, msg);
                break;

            // Levels with no case, such as Log.ASSERT, fall back to debug output.
            default:
                Log.d(TAG + tag, msg);
                break;
        }
    }

}
