/*
 * Builds a settings row in code around the children declared in the layout. The constructor adds a
 * title TextView when android:text is set. The inflater then adds the layout's own children.
 * onFinishInflate finally appends a detail text that takes the remaining width and a check mark
 * view, so the order in the row is title, layout children, detail text, check mark.
 */
package com.quatenor.app.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.content.res.TypedArray;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a settings screen: the title given as its child in the layout or as android:text, a
 * detail text, and a
 * switch when the layout tags the row "checkable".
 */
public class SettingItem extends LinearLayout {

    private TextView detailText;
    private CheckedTextView checkBox;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only android:text is requested, so index 0 is that one attribute; the TypedArray must be
        // recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();
        if (title != null) {
            TextView titleText = new TextView(context);
            titleText.setText(title);
            addView(titleText);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        detailText = new TextView(getContext());
        // Width 0 with weight 1 makes the detail text fill whatever space the title and the check
        // mark leave.
        addView(detailText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckedTextView(getContext());
        // Uses the current theme's multiple-choice indicator as the check mark, so the box follows
        // the theme.
        TypedArray mark = getContext().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
        checkBox.setCheckMarkDrawable(mark.getDrawable(0));
        mark.recycle();
        // Only a tag equal to the string "checkable" shows the box; any other tag or none leaves
        // it GONE, while isChecked, setChecked and toggle still act on the hidden view.
        checkBox.setVisibility("checkable".equals(getTag()) ? VISIBLE : GONE);
        addView(checkBox);
    }

    /**
     * detailText and checkBox exist only after onFinishInflate; before that, this and the methods
     * below throw NullPointerException.
     */
    public void setDetailText(CharSequence text) {
        detailText.setText(text);
    }

    /** The switch; a tap leaves its state to the click listener. */
    public CheckedTextView getCheckedTextView() {
        return checkBox;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void toggle() {
        checkBox.toggle();
    }
}
