/*
 * A plain EditText subclass with no behaviour of its own.
 */
package com.quatenor.app.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of the app's forms.
 */
public class CCPClearEditText extends EditText {

    /**
     * Only the attribute constructor exists, so it can only be built with attributes, as layout
     * inflation does.
     */
    public CCPClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
