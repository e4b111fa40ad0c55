package com.quatenor.app.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: its title (android:text) and, after it, a detail text.
 */
public class SettingItem extends LinearLayout {

    private final TextView detailText;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView titleText = new TextView(context);
        titleText.setText(a.getText(0));
        a.recycle();
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        detailText = new TextView(context);
        addView(detailText);
    }

    public void setDetailText(CharSequence text) {
        detailText.setText(text);
    }
}
