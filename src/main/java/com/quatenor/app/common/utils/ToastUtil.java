/*
 * Shows short toasts from any thread by posting each one to the main looper, where it is created
 * and shown; the newest toast is kept in a static field so that cancel() can hide it.
 */
package com.quatenor.app.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quatenor.app.ECApplication;

/**
 * Shows short toasts from any thread.
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so the posted runnables run on the UI thread whatever thread calls
     * show().
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static Toast toast;

    public static void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each shown toast replaces the kept one, so cancel() acts only on the toast
                // created most recently; a show still waiting in the queue is not affected by it.
                toast = Toast.makeText(ECApplication.getInstance(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void show(int resId) {
        show(ECApplication.getInstance().getString(resId));
    }

    /** Hides the toast shown last. */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
