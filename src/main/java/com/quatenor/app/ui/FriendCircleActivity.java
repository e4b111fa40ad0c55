/*
 * Friend-circle screen with a top bar titled "朋友圈". Touch dispatch drops an ACTION_DOWN whenever
 * StringUtil.isFastClick() reports a rapid repeat, and the left button hides the keyboard and
 * finishes.
 */
package com.quatenor.app.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.StringUtil;

public class FriendCircleActivity extends ECSuperActivity implements OnClickListener {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super keeps that down event from reaching any view, so no
        // click can start from it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && StringUtil.isFastClick()) {
            // 快速多次点击时拦截
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.friend_circle_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
    }

    private void initTitleBar() {
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, "朋友圈", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
        }
    }


}
