/*
 * Shows the signed-in user's own settings for one group, here a new-message notification switch.
 * The group is loaded from GroupDao by the "group_id" extra. Tapping the switch sends a silence or
 * normal rule through GroupService. When the service reports a change to this group,
 * onGroupInfoChanged reloads the group and syncs the switch again.
 */
package com.quatenor.app.ui.group;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.view.SettingItem;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.ECSuperActivity;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.im.ECGroupOption;

public class GroupMineSettingActivity extends ECSuperActivity implements OnClickListener, GroupService.GroupCallback {

    private String groupId;
    private MyEcGroup group;

    private SettingItem notifyItem;

    private void syncNotifyState() {
    // The switch shows the inverse of isNotice: it is checked when notice is false.
    notifyItem.setChecked(group.isNotice() ? false : true);
    }

    private void initViews() {
        notifyItem = (SettingItem) findViewById(R.id.settings_new_msg_notify);
        notifyItem.getCheckedTextView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleNewMsgNotify();
            }
        });
    }

    private void toggleNewMsgNotify() {
        if (group == null || group.getGroupId() == null) {
            return;
        }

        try{
            if (notifyItem == null) {
                return;
            }

            // silence is the negation of the switch's current checked state: a checked switch
            // sends NORMAL, and an unchecked one sends SILENCE.
            boolean silence = !notifyItem.isChecked();
            ECGroupOption option = new ECGroupOption();
            option.setGroupId(group.getGroupId());
            option.setRule(silence ? ECGroupOption.Rule.SILENCE : ECGroupOption.Rule.NORMAL);
            GroupService.setGroupRule(silence, option);
            LogUtil.d(TAG, "updateGroupNewMsgNotify: " + silence);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ECError error) {

    }

    @Override
    public void onStateChanged(String groupId, boolean state) {

    }

    @Override
    public void onDismissed(String groupId) {

    }

    @Override
    public void onGroupInfoChanged(String groupId) {
        // Ignores changes to other groups, and calls that arrive after onDestroy has cleared
        // group.
        if (group == null || !group.getGroupId().equals(groupId)) {
            return;
        }

        this.group = GroupDao.getGroup(groupId);
        syncNotifyState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_mine_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1,
                getString(R.string.mine_group_setting),
                this);

        groupId = getIntent().getStringExtra("group_id");
        group = GroupDao.getGroup(groupId);
        // An unknown id closes the screen before any view is touched.
        if (group == null) {
            finish();
            return;
        }

        initViews();
        syncNotifyState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        group = null;
    }

    @Override
    public void onSyncComplete() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for service events each time the screen resumes.
        GroupService.setCallback(this);
    }
}
