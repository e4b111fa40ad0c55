/*
 * A compound view that inflates the group_profile layout into itself and shows a group's name,
 * owner and id. Each of the three labels is the android.R.id.text1 child of a row found by id,
 * looked up once at construction, and the setters write straight into those cached views.
 */
package com.quatenor.app.ui.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenor.app.R;

public class GroupProfileView extends LinearLayout {
    private TextView nameText;
    private TextView ownerText;
    private TextView groupIdText;

    public GroupProfileView(Context context) {
        super(context);
        initView();
    }

    public GroupProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // Looks up the android.R.id.text1 child inside the given row.
    private View findInnerTextView(int rowId) {
        return findViewById(rowId).findViewById(android.R.id.text1);
    }

    /**
     * Both constructors call this, so the three label fields are set before any setter can run,
     * provided the layout has each row with a text1 child.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.group_profile, this);
        this.nameText = ((TextView) findInnerTextView(R.id.group_name));
        this.ownerText = ((TextView) findInnerTextView(R.id.group_owner));
        this.groupIdText = ((TextView) findInnerTextView(R.id.group_id));
    }

    public final void setGroupIdText(CharSequence text) {
        this.groupIdText.setText(text);
    }

    /**
     * Resolves the string resource through the context's resources and hands it to the
     * CharSequence overload, so both paths fill the same label.
     */
    public final void setNameText(int resId) {
        setNameText(getContext().getResources().getText(resId));
    }

    public final void setNameText(CharSequence text) {
        this.nameText.setText(text);
    }

    public final void setOwnerText(CharSequence text) {
        this.ownerText.setText(text);
    }
}
