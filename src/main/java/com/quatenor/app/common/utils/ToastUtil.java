package com.quatenor.app.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quatenor.app.ECApplication;

/**
 * Shows short toasts from any thread.
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ECApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
