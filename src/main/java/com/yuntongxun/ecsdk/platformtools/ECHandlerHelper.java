package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on the UI thread or on a background thread.
 */
public class ECHandlerHelper {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static Handler threadHandler;

    public static void postRunnOnUI(Runnable r) {
        uiHandler.post(r);
    }

    /** Runs the work on the helper's background thread. */
    public static synchronized void postRunnOnThead(Runnable r) {
        if (threadHandler == null) {
            HandlerThread thread = new HandlerThread("ECHandlerHelper");
            thread.start();
            threadHandler = new Handler(thread.getLooper());
        }
        threadHandler.post(r);
    }

    public static void postDelayedRunnOnUI(Runnable r, long delayMillis) {
        uiHandler.postDelayed(r, delayMillis);
    }
}
