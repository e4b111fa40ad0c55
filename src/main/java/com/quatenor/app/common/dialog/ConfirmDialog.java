/*
 * Builds AlertDialogs through static create methods that set the message and the two buttons. The
 * wider create calls the basic one and then replaces both buttons' texts.
 */
package com.quatenor.app.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quatenor.app.R;

/**
 * A question with 确定 and 取消, or a titled dialog around a view.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    /** Shows the view as the dialog's body, below its title. */
    @Override
    public void setContentView(View view) {
        // AlertDialog lays out its own title and buttons, so the view goes through setView into
        // the body instead of replacing the whole window content.
        setView(view);
    }

    /**
     * @param cancel told on 取消, may be null
     * @param ok     told on 确定
     */
    public static ConfirmDialog create(Context context, int message, DialogInterface.OnClickListener cancel,
            DialogInterface.OnClickListener ok) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(context.getString(message));
        // Either button closes the dialog after its listener, if it has one, runs.
        dialog.setButton(BUTTON_POSITIVE, context.getString(R.string.button_ok), ok);
        dialog.setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), cancel);
        return dialog;
    }

    /** As create, with the texts of the cancel (left) and ok (right) buttons. */
    public static ConfirmDialog create(Context context, int message, int left, int right,
            DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener ok) {
        ConfirmDialog dialog = create(context, message, cancel, ok);
        // Setting a button that already exists replaces its text and listener, so only the texts
        // differ from the basic create.
        dialog.setButton(BUTTON_NEGATIVE, context.getString(left), cancel);
        dialog.setButton(BUTTON_POSITIVE, context.getString(right), ok);
        return dialog;
    }

    /** A dialog with the message, 取消 and 确定, which tells the listener. */
    public static ConfirmDialog create(Context context, String message, DialogInterface.OnClickListener ok) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, context.getString(R.string.button_ok), ok);
        // The cast picks the listener overload of setButton over the Message one; with a null
        // listener the button still closes the dialog.
        dialog.setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        return dialog;
    }
}
