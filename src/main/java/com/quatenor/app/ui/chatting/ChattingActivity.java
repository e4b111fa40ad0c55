/*
 * Hosts one chat session. onCreate reads the session id, nickname and single-or-group flag from
 * the intent, sets up the top bar, and on first creation adds a ChattingFragment that gets the
 * same extras as its arguments. For a group, the right button starts the group info screen for a
 * result, and a returned quit flag closes this activity too.
 */
package com.quatenor.app.ui.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quatenor.app.R;
import com.quatenor.app.common.view.TopBarView;

/**
 * The chat with one session (extra EXTRA_SESSION_ID), titled with EXTRA_NICKNAME; the chat
 * itself is ChattingFragment. For a group the top bar's right button opens the group's info.
 */
public class ChattingActivity extends FragmentActivity implements View.OnClickListener {

    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String EXTRA_SINGLE = "single";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting_activity);
        String title = getIntent().getStringExtra(EXTRA_NICKNAME);
        // EXTRA_SINGLE defaults to true, so an intent without it is treated as a one-to-one chat
        // and gets no group icon (-1).
        boolean group = !getIntent().getBooleanExtra(EXTRA_SINGLE, true);
        ((TopBarView) findViewById(R.id.chatting_topbar)).setTopBarToStatus(1, R.drawable.topbar_back_bt,
                group ? R.drawable.group_head : -1, null, null,
                title != null ? title : getIntent().getStringExtra(EXTRA_SESSION_ID), null, this);
        // On re-creation the fragment manager restores the existing fragment, so adding one again
        // here would stack a second ChattingFragment.
        if (savedInstanceState == null) {
            ChattingFragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.chatting_content, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.btn_right) {
            // A group chat's right button opens the group's info; leaving the group there closes the chat.
            startActivityForResult(new Intent().setClassName(this, "com.quatenor.app.ui.group.GroupInfoActivity")
                    .putExtra("group_id", getIntent().getStringExtra(EXTRA_SESSION_ID)), 1);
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
