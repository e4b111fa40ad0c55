package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng share SDK: its log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
