/*
 * A LinearLayout with only the one-argument constructor, so instances are made in code.
 */
package com.quatenor.app.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A list row that slides to show its actions; its sliding comes with the list that uses it.
 */
public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        super(context);
    }
}
