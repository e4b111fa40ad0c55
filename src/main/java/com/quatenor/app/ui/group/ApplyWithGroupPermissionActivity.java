/*
 * Shows a group's name, id and notice and lets the user apply to join. The tap calls
 * GroupService.joinGroup with this activity as the callback, and a successful result marks the
 * group joined locally, shows a tip and closes the screen.
 */
package com.quatenor.app.ui.group;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.ECSuperActivity;

/**
 * A group the user is not in (extra "group_id", the group): its profile and 申请加入, which joins
 * an open group at once and asks the owner of one that needs consent.
 */
public class ApplyWithGroupPermissionActivity extends ECSuperActivity implements View.OnClickListener,
        GroupService.JoinCallback {

    private MyEcGroup group;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "group_id" extra carries a parcelled MyEcGroup, which must be present because its
        // name, id and notice are read at once.
        group = getIntent().getParcelableExtra("group_id");
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, getString(R.string.group_apply_title), this);
        ((TextView) findViewById(R.id.group_name)).setText(group.getName());
        ((TextView) findViewById(R.id.group_id)).setText(group.getGroupId());
        ((TextView) findViewById(R.id.group_notice)).setText(group.getDeclare());
        findViewById(R.id.bt_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_apply) {
            GroupService.joinGroup(group.getGroupId(), "", this);
        } else {
            finish();
        }
    }

    @Override
    public void onJoinResult(boolean joined) {
        // A false result leaves the screen open with no message, so the user can tap again.
        if (joined) {
            GroupDao.updateJoinState(group.getGroupId(), true);
            ToastUtil.show(R.string.group_joined_tip);
            finish();
        }
    }
}
