/*
 * Lets a group manager change one member in three ways: grant or revoke manager rights, ban or
 * unban speaking, or remove the member. Each change goes through a confirm dialog and shows a
 * progress dialog until the outcome. Every change goes to the server and then triggers
 * GroupMemberService.syncGroupMembers. The service's onGroupChanged callback, registered in
 * onResume and cleared in onDestroy, reloads the member from the table. If the reloaded member is
 * gone or flagged removed, loadMember returns a result carrying the "removed" flag and closes, and
 * the detail screen acts on that for request 161.
 */
package com.quatenor.app.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.dialog.ConfirmDialog;
import com.quatenor.app.common.view.SettingItem;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.ECSuperActivity;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.im.ESpeakStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberDetalSeettingActivity extends ECSuperActivity implements
        OnClickListener  ,GroupMemberService.GroupMemberCallback {

    private MyGroupMember member;
    private SettingItem adminItem;
    private SettingItem banItem;
    private Button removeBtn;

    private String groupId;
    private String memberName;
    /**
     * Set as soon as removal is confirmed, before the server answers; loadMember passes it back in
     * the result.
     */
    private boolean removed = false;

    /**
     * Uses the unban wording when the member is banned, and confirming sends the opposite of the
     * current ban state.
     */
    private void showSpeakDialog() {
        String content = getString(R.string.str_group_member_speak_tips, member.getDisplayName());
        if (member.isBan()) {
            content = getString(R.string.str_group_member_unspeak_tips, member.getDisplayName());
        }

        ConfirmDialog dialog = ConfirmDialog.create(GroupMemberDetalSeettingActivity.this,
                content, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.login_posting_submit));
                        forbidMemberSpeak(member.getBelong(), member.getName(), member.isBan() ? false : true);
                    }
                });

        dialog.setTitle(R.string.app_tip);
        dialog.show();
    }

    /**
     * The removal outcome arrives through onGroupChanged rather than a local callback, so the
     * progress dialog stays up until then.
     */
    private void showRemoveDialog() {

        ConfirmDialog dialog = ConfirmDialog.create(GroupMemberDetalSeettingActivity.this,
                getString(R.string.str_group_member_remove_tips, member.getDisplayName()),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.group_remove_member_posting));
                        GroupMemberService.removeGroupMember(groupId, member.getName());
                        removed = true;
                    }
                });

        dialog.setTitle(R.string.app_tip);
        dialog.show();
    }

    private boolean isSuccess(ECError error) {
        return error.errorCode == SdkErrorCode.REQUEST_SUCCESS;
    }

    /**
     * Runs at start and after each group sync. A missing member, or isRemove 0, ends the screen
     * with RESULT_OK and the removed flag, and a member flagged removed also gets a toast naming
     * them.
     */
    private void loadMember() {
        member = GroupMemberSqlManager.getMember(groupId, memberName);
        if (member == null || member.getIsRemove() == 0) {
            if (member != null) {
                ToastUtil.show(getString(R.string.group_members_remove, member.getDisplayName()));
            }

            Intent data = new Intent();
            data.putExtra("removed", removed);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // The switches mirror the stored state: role 2 checks the admin switch.
        adminItem.setChecked(member.getRole() == 2);
        banItem.setChecked(member.isBan());
    }

    private void initViews() {
        adminItem = (SettingItem) findViewById(R.id.settings_admin);
        // The listeners go on the switch's checked view so a tap opens a confirm dialog; the
        // switch states are set again by loadMember after the resync.
        adminItem.getCheckedTextView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAdminDialog();
            }
        });

        banItem = (SettingItem) findViewById(R.id.settings_ban);
        banItem.getCheckedTextView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSpeakDialog();
            }
        });

        removeBtn = (Button) findViewById(R.id.bt_remove_member);
        removeBtn.setOnClickListener(this);
    }

    private void showAdminDialog() {
        String content = getString(R.string.str_group_member_setas_manager, member.getDisplayName());
        if (member.getRole() == 2) {
            content = getString(R.string.str_group_member_cancel_setas_manager, member.getDisplayName());
        }

        ConfirmDialog dialog = ConfirmDialog.create(GroupMemberDetalSeettingActivity.this,
                content, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.login_posting_submit));
                        // Maps the current role to the requested one. A role equal to the MANAGER
                        // ordinal plus 2 becomes 3, a role equal to the MEMBER ordinal plus 2
                        // becomes 2, and any other role stays 0.
                        int role = 0;
                        if (member.getRole() == ECGroupManager.ECGroupMemberRole.MANAGER.ordinal() + 2) {
                            role = 3;
                        } else if (member.getRole() == ECGroupManager.ECGroupMemberRole.MEMBER.ordinal() + 2) {
                            role = 2;
                        }
                        // setMemberRole turns 2 into MANAGER and every other value, 0 included,
                        // into MEMBER.
                        setMemberRole(member.getBelong(), member.getName(), role);
                    }
                });

        dialog.setTitle(R.string.app_tip);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_detal_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.bt_remove_member :
                showRemoveDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1,
                getString(R.string.logout_menu_more),
                this);

        groupId = getIntent().getStringExtra("group_id");
        memberName = getIntent().getStringExtra(GroupMemberDetalActivity.EXTRA_MEMBER_KEY);
        // Closes only when both extras are empty, the same check the detail screen makes.
        if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(memberName)) {
            finish();
            return;
        }

        // The views must exist before loadMember sets the switch states.
        initViews();
        loadMember();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the service callback so sync results no longer reach this finished screen.
        GroupMemberService.setCallback(null);
    }

    /**
     * On an SDK error it dismisses the dialog and shows a toast with the error code. On success it
     * resyncs the members of the group stored on the loaded member.
     */
    public void setMemberRole(String groupId, String member,
                              int role) {
        ECGroupManager.ECGroupMemberRole memberRole = null;
        if (role == 2) {
            memberRole = ECGroupManager.ECGroupMemberRole.MANAGER;
        } else {
            memberRole = ECGroupManager.ECGroupMemberRole.MEMBER;
        }

        ClientManager.getGroupManager().setGroupMemberRole(groupId, member, memberRole,
                new ECGroupManager.OnSetGroupMemberRoleListener() {
                    @Override
                    public void onSetGroupMemberRoleComplete(ECError error, String groupId) {
                        dismissProgressDialog();
                        if (!isSuccess(error)) {
                            ToastUtil.show("设置失败[" + error.errorCode + "]");
                            return;
                        }

                        GroupMemberService.syncGroupMembers(GroupMemberDetalSeettingActivity.this.member.getBelong());
                    }
                });
    }

    /**
     * Works in two steps. First the app server gets 1 to ban or 0 to lift the ban. Only after that
     * returns code 200 does the SDK get operation 2 to ban or 1 to lift. If the SDK succeeds, the
     * ban is written to the table and the group is resynced.
     */
    public void forbidMemberSpeak(final String groupId,
                                  final String member, final boolean ban) {
        GroupHttpClient.getInstance().setSpeakStatus(groupId,
                member,
                ban ? 1 : 0,
                new GroupHttpClient.GroupCreateCallback() {
                    @Override
                    public void onError(Exception e) {
                        // A server error, a non-200 code and an unparsable body all end here with
                        // a failure toast and the dialog dismissed.
                        ToastUtil.show("设置失败");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                ESpeakStatus status = new ESpeakStatus();
                                status.setOperation(ban ? 2 : 1);
                                ClientManager.getGroupManager().forbidMemberSpeakStatus(groupId,
                                        member,
                                        status,
                                        new ECGroupManager.OnForbidMemberSpeakStatusListener() {
                                            @Override
                                            public void onForbidMemberSpeakStatusComplete(ECError error, String groupId, String member) {
                                                if (isSuccess(error)) {
                                                    GroupMemberSqlManager.updateMemberBan(groupId, member, ban);
                                                    GroupMemberService.syncGroupMembers(groupId);
                                                } else {
                                                    ToastUtil.show("设置失败[" + error.errorCode + "]");
                                                }

                                                // The dialog is dismissed on both SDK outcomes.
                                                dismissProgressDialog();
                                            }
                                        });
                            } else {
                                onError(null);
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                            onError(null);
                        }
                    }
                });
    }

    /**
     * Called after a member sync: it drops the progress dialog and reloads, which closes the
     * screen if the member is now gone or removed.
     */
    @Override
    public void onGroupChanged(String groupId) {
        dismissProgressDialog();
        loadMember();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume so sync results reach the visible screen.
        GroupMemberService.setCallback(this);
    }
}
