/*
 * Inflates topbar_view into itself and keeps its four children. The setTopBarToStatus overloads
 * all funnel into the eight-argument form, which decides the visibility of the left button, the
 * right text and the right icon. That form gives every button the same listener, so callers tell
 * clicks apart by view id. The right text and the right icon never show together: a non-null text
 * wins, and the icon then only serves as the text's background.
 */
package com.quatenor.app.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenor.app.R;

/**
 * The top bar of a screen: a back button on the left, the title, and a text or icon button on the
 * right. The three buttons report to one click listener by their ids btn_left, text_right and
 * btn_right.
 */
public class TopBarView extends RelativeLayout {

    private ImageView leftButton;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightButton;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views directly inside this RelativeLayout, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.topbar_view, this, true);
        setBackgroundColor(0xFF2E6BB8);
        leftButton = (ImageView) findViewById(R.id.btn_left);
        titleText = (TextView) findViewById(R.id.text_title);
        rightText = (TextView) findViewById(R.id.text_right);
        rightButton = (ImageView) findViewById(R.id.btn_right);
    }

    /**
     * @param leftType  1 shows the left button, any other value hides it
     * @param leftIcon  the left button's image
     * @param rightIcon the right button's image, or -1 for none
     * @param leftText  not shown
     * @param textRight the right text button's text, or null for none
     * @param title     the title
     * @param subTitle  not shown
     */
    public void setTopBarToStatus(int leftType, int leftIcon, int rightIcon, String leftText,
            String textRight, String title, String subTitle, OnClickListener listener) {
        // The listener is still attached when the button is hidden.
        leftButton.setVisibility(leftType == 1 ? View.VISIBLE : View.GONE);
        // A leftIcon of 0 or less keeps whatever image the layout gave the button.
        if (leftIcon > 0) {
            leftButton.setImageResource(leftIcon);
        }
        leftButton.setOnClickListener(listener);
        titleText.setText(title);
        // Only null hides the text button; an empty string still shows it, with no text.
        rightText.setVisibility(textRight == null ? View.GONE : View.VISIBLE);
        rightText.setText(textRight);
        rightText.setOnClickListener(listener);
        // With a text button, rightIcon becomes the text's background instead of a separate icon.
        if (textRight != null && rightIcon > 0) {
            rightText.setBackgroundResource(rightIcon);
        }
        // The icon shows only when there is no text and a real icon. Example: textRight "Save"
        // with rightIcon 5 gives the text on that background and no icon; null with 5 gives the
        // icon alone; null with -1 hides both.
        rightButton.setVisibility(textRight == null && rightIcon > 0 ? View.VISIBLE : View.GONE);
        if (rightIcon > 0) {
            rightButton.setImageResource(rightIcon);
        }
        rightButton.setOnClickListener(listener);
    }

    /** A bar with a right icon button (none for -1). */
    public void setTopBarToStatus(int leftType, int leftIcon, int rightIcon, String title,
            OnClickListener listener) {
        // Null text means the right side can only be the icon, or nothing for -1.
        setTopBarToStatus(leftType, leftIcon, rightIcon, null, null, title, null, listener);
    }

    /** Enables or disables the right text button. */
    public void setRightBtnEnable(boolean enabled) {
        rightText.setEnabled(enabled);
        // Half alpha is the only visual cue; a disabled view does not deliver clicks to its
        // listener.
        rightText.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setRightButtonText(String text) {
        rightText.setText(text);
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    public TextView getRightText() {
        return rightText;
    }

    /** A bar with a right text button (none for null). */
    public void setTopBarToStatus(int leftType, int leftIcon, String textRight, String title,
            OnClickListener listener) {
        // -1 gives the text button no background and keeps the icon hidden.
        setTopBarToStatus(leftType, leftIcon, -1, null, textRight, title, null, listener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
