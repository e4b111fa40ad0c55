/*
 * Loads the current user's display name in one group through GroupService, shows it for editing,
 * and saves the edited name back through GroupService. The activity is its own callback for both
 * steps. onMemberCardLoaded and onQueryError answer the load started in onCreate, and onModified
 * and onError answer the save started from the save button. It reuses the layout of
 * EditGroupInfoActivity.
 */
package com.quatenor.app.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.ui.ECSuperActivity;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.im.ECGroupMember;

/**
 * The user's card (name shown in the group, extra "groupId"); 保存 sets it and returns it as
 * result_data.
 */
public class GroupMemberCardActivity extends ECSuperActivity implements View.OnClickListener,
        GroupService.MemberCardCallback {

    private String groupId;
    private EditText cardEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_group_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, getString(R.string.save),
                getString(R.string.mine_group_card), this);
        cardEdit = (EditText) findViewById(R.id.edit_content);
        // The field stays empty until the card arrives. A failed load only shows a toast and
        // leaves the field editable.
        GroupService.queryMemberCard(groupId, AccountHelper.getCurrentUserName(), this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the save text, such as back, closes the screen without a result.
        if (v.getId() != R.id.text_right) {
            finish();
            return;
        }
        // The member passed to modifyMemberCard has only its group, its account and the new name
        // set.
        ECGroupMember member = new ECGroupMember();
        member.setBelong(groupId);
        member.setVoipAccount(AccountHelper.getCurrentUserName());
        member.setDisplayName(cardEdit.getText().toString().trim());
        GroupService.modifyMemberCard(member, this);
    }

    @Override
    public void onMemberCardLoaded(ECGroupMember member) {
        cardEdit.setText(member.getDisplayName());
    }

    @Override
    public void onQueryError(ECError error) {
        ToastUtil.show(getString(R.string.get_group_members_tip));
    }

    @Override
    public void onModified() {
        // The text is read from the field again when the save succeeds, so the result is the
        // trimmed text as it stands at that moment.
        setResult(RESULT_OK, new Intent().putExtra("result_data", cardEdit.getText().toString().trim()));
        finish();
    }

    @Override
    public void onError(ECError error) {
        // The screen stays open after a failure, so the user can try saving again.
        ToastUtil.show(getString(R.string.modify_fail));
    }
}
