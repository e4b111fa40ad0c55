/*
 * A TextView subclass with no added behaviour; it only passes the context and XML attributes to
 * TextView.
 */
package com.quatenor.app.ui.chatting.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for names and messages that may hold emoji.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
