/*
 * A settings screen shown before login. The top bar's back button closes it, and one row opens
 * ECSetUpServerActivity. Both clicks go through the single onClick, which tells them apart by view
 * id.
 */
package com.quatenor.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quatenor.app.R;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.ui.account.ECSetUpServerActivity;

/**
 * Settings reachable before login: the IM server setup.
 */
public class LoginSettingActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.login_setting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, getString(R.string.login_setting), this);
        findViewById(R.id.setting_server).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.setting_server:
                // The server screen opens on top while this one stays open, so back returns here.
                startActivity(new Intent(this, ECSetUpServerActivity.class));
                break;
        }
    }
}
