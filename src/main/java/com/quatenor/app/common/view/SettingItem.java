package com.quatenor.app.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of a settings screen; its label and value are the views the layout puts in it.
 */
public class SettingItem extends LinearLayout {

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
