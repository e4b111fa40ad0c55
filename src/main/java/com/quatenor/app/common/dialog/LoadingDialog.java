/*
 * Builds a horizontal row of a spinner and a message in code; every constructor ends in the String
 * one.
 */
package com.quatenor.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        // An empty message leaves only the spinner visible.
        this(context, "");
    }

    public LoadingDialog(Context context, int messageRes) {
        this(context, context.getString(messageRes));
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These paddings are raw pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(24, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        // Taps outside don't close it; Back still cancels it, since a Dialog is cancelable by
        // default.
        setCanceledOnTouchOutside(false);
    }
}
