package com.quatenor.app.ui.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quatenor.app.R;
import com.quatenor.app.ui.ECSuperActivity;

/**
 * The chat with one session (extra EXTRA_SESSION_ID), titled with EXTRA_NICKNAME. For a group the
 * top bar's right button opens the group's info screen; the chat closes when the user has left
 * the group there.
 */
public class ChattingActivity extends ECSuperActivity implements View.OnClickListener {

    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String EXTRA_SINGLE = "single";

    @Override
    protected int getLayoutId() {
        return R.layout.chatting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean group = !getIntent().getBooleanExtra(EXTRA_SINGLE, true);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, group ? R.drawable.group_head : -1,
                null, null, getIntent().getStringExtra(EXTRA_NICKNAME), null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            startActivityForResult(new Intent().setClassName(this, "com.quatenor.app.ui.group.GroupInfoActivity")
                    .putExtra("group_id", getIntent().getStringExtra(EXTRA_SESSION_ID)), 1);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra("com.yuntongxun.ecdemo_quit", false)) {
            finish();
        }
    }
}
