/*
 * Lets the user edit one piece of text handed in by the caller, and hands the trimmed text back
 * through the activity result. onCreate fills the title and the field from the intent extras.
 * onClick ends the screen either with a result or without one. The static isEditing flag is set in
 * onCreate and cleared in onDestroy, so it spans the whole life of the screen.
 */
package com.quatenor.app.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quatenor.app.R;
import com.quatenor.app.ui.ECSuperActivity;

/**
 * Edits a group's name or notice (extras edit_title, edit_default_data); 保存 returns the text as
 * result_data.
 */
public class EditGroupInfoActivity extends ECSuperActivity implements View.OnClickListener {

    /** True while the screen is open. */
    public static boolean isEditing;

    private EditText contentEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_group_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditing = true;
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, getString(R.string.save),
                getIntent().getStringExtra("edit_title"), this);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.setText(getIntent().getStringExtra("edit_default_data"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_right) {
            // Only the right-hand text, which is the save button, sets a result, so back leaves
            // the caller with the default RESULT_CANCELED. The text is trimmed: "  abc " comes
            // back as "abc", and spaces alone come back as "".
            setResult(RESULT_OK, new Intent().putExtra("result_data", contentEdit.getText().toString().trim()));
        }
        // Runs on both paths, so the keyboard is always closed before the screen ends.
        hideSoftKeyboard();
        finish();
    }

    @Override
    protected void onDestroy() {
        isEditing = false;
        super.onDestroy();
    }
}
