package com.quatenor.app.ui.chatting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quatenor.app.R;
import com.quatenor.app.common.view.TopBarView;

/**
 * The chat with one session (extra EXTRA_SESSION_ID), titled with EXTRA_NICKNAME; the chat
 * itself is ChattingFragment.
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
        ((TopBarView) findViewById(R.id.chatting_topbar)).setTopBarToStatus(1, R.drawable.topbar_back_bt, null,
                title != null ? title : getIntent().getStringExtra(EXTRA_SESSION_ID), this);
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
        }
    }
}
