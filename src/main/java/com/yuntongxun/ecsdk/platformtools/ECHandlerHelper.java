/*
 * Posts work either to the main looper or to a worker thread. The main-looper handler is one
 * static instance shared by all callers. Each helper instance creates its own worker thread only
 * on first use, and every thread-bound call goes through getTheadHandler.
 */
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on the UI thread, or on the helper's worker thread.
 */
public class ECHandlerHelper {

    /**
     * Built when the class loads, so it binds to the main looper no matter which thread touches
     * the class first.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void postRunnOnUI(Runnable r) {
        uiHandler.post(r);
    }

    public static void postDelayedRunnOnUI(Runnable r, long delayMillis) {
        uiHandler.postDelayed(r, delayMillis);
    }

    /**
     * Stays null until the first call that needs the worker; after that, the thread's handler is
     * reused for this instance.
     */
    private Handler threadHandler;

    /** Runs the work on this helper's worker thread. */
    public void postRunnOnThead(Runnable r) {
        getTheadHandler().post(r);
    }

    /**
     * synchronized so that two threads making the first call cannot each start a HandlerThread.
     * HandlerThread.getLooper blocks until the started thread has prepared its looper.
     */
    public synchronized Handler getTheadHandler() {
        if (threadHandler == null) {
            android.os.HandlerThread thread = new android.os.HandlerThread("ECHandlerHelper");
            thread.start();
            threadHandler = new Handler(thread.getLooper());
        }
        return threadHandler;
    }

    /** The worker thread's looper. */
    public Looper getLooper() {
        return getTheadHandler().getLooper();
    }
}
