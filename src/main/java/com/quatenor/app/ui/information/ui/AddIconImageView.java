/*
 * An ImageView with only the XML-inflation constructor, so it is made from a layout and not built
 * in code.
 */
package com.quatenor.app.ui.information.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image a user taps to pick a picture (a group's avatar); its tag is 1 once one is picked.
 */
public class AddIconImageView extends ImageView {

    public AddIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
