/*
 * Wraps a ListView of plain strings in a Dialog. A tap first dismisses the dialog, then passes the
 * tapped index to the listener if one is set.
 */
package com.quatenor.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog offering a list of choices; a tap on one tells the listener and closes the dialog.
 */
public class ListDialog extends Dialog {

    public interface ListDialogItemListener {
        void onItemClick(Dialog dialog, int position);
    }

    /**
     * Read at tap time, so it may be set at any point before the user taps; if it is null, a tap
     * only closes the dialog.
     */
    private ListDialogItemListener listener;

    public ListDialog(Context context, String[] items) {
        super(context);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so the dialog closes even if the listener
                // throws.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(ListDialog.this, position);
                }
            }
        });
        setContentView(list);
    }

    /** @param items the array resource of the choices */
    public ListDialog(Context context, int items) {
        // Loads the string array resource and hands it to the main constructor.
        this(context, context.getResources().getStringArray(items));
    }

    public void setOnItemClickListener(ListDialogItemListener listener) {
        this.listener = listener;
    }
}
