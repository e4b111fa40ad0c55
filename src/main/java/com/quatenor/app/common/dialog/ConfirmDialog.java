package com.quatenor.app.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to confirm: 确定 runs the listener, 取消 closes the dialog.
 */
public class ConfirmDialog extends AlertDialog {

    private ConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", listener);
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    public static ConfirmDialog create(Context context, String message, DialogInterface.OnClickListener listener) {
        return new ConfirmDialog(context, message, listener);
    }

    /** @param title shown above the message when not null */
    public static ConfirmDialog create(Context context, int message, String title,
            DialogInterface.OnClickListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(context, context.getString(message), listener);
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }
}
