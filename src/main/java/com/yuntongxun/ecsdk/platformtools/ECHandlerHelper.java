package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public class ECHandlerHelper {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void postRunnOnUI(Runnable r) {
        uiHandler.post(r);
    }

    public static void postDelayedRunnOnUI(Runnable r, long delayMillis) {
        uiHandler.postDelayed(r, delayMillis);
    }
}
