package com.quatenor.app.ui;

import android.os.Bundle;
import android.view.View;

import com.quatenor.app.R;

/**
 * Placeholder for the system message list (the chat developer's screen), so that the system
 * account's detail screen has its target: a titled, empty screen.
 */
public class SystemmessageActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contactsign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, "系统消息", this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
