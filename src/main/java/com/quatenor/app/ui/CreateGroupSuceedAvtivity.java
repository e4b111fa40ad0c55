/*
 * Shows a just-created group from the "group" and "bitmap" extras and lets the user finish it
 * before chatting. The more button sends the group and bitmap to ModifiGrroupInfoActivity (request
 * 112), whose OK result replaces both. The friends row opens a contact picker (request 42), whose
 * selection is force-pulled into the group and kept as its member count. The finish button needs a
 * group domain and a non-zero count, then saves the group through GroupService and opens its chat.
 * onResume redraws the name and image from the current fields.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.contact.MobileContactActivity_Select;
import com.quatenor.app.ui.group.GroupMemberService;
import com.quatenor.app.ui.group.GroupService;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.ArrayList;

/**
 * 创建群资料完善
 */
public class CreateGroupSuceedAvtivity extends ECSuperActivity implements View.OnClickListener{

    private MyEcGroup group;
    private Bitmap groupBitmap;
    private ImageView groupImageView;
    private TextView groupNameView;
    private Button moreButton;
    /**
     * Contacts chosen in the picker; only their count is kept on the group.
     */
    private ArrayList<ECContacts> selectedContacts;
    private Intent pendingIntent;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group_succeed;
    }

    private void initViews() {

        groupImageView = (ImageView) findViewById(R.id.center_group_img);

        groupNameView = (TextView) findViewById(R.id.tv_group_name);

        moreButton = (Button) findViewById(R.id.bt_more);
        moreButton.setOnClickListener(this);

        findViewById(R.id.haoyou_layout).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadGroupFromIntent();
        getTopBarView().setTopBarToStatus(1, R.drawable.back_icon,"完成",
                "创建成功", this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshGroupView();
    }

    private void refreshGroupView() {
        // Nothing is drawn unless a group with a non-empty name is present.
        if (group!=null&&!TextUtils.isEmpty(group.getName())){

            if (groupBitmap!=null){
                groupImageView.setImageBitmap(groupBitmap);
            }else {
                // Without a bitmap the launcher icon stands in, and the invite dialog, if any, is
                // cancelled in this branch too.
                groupImageView.setImageResource(R.drawable.ic_launcher);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
            groupNameView.setText(group.getName());
        }

    }

    private void loadGroupFromIntent() {
        group = getIntent().getParcelableExtra("group");
        // The bitmap travels inside the intent as a Parcelable and is null when the extra is
        // absent.
        groupBitmap = getIntent().getParcelableExtra("bitmap");
        if (group==null){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // Code 42 is handled whatever the resultCode is; no data (the picker backed out of) keeps
        // this screen as it was.
        if (requestCode == 42 ) {
            // The dialog shown before the contact picker opened is cancelled whatever it returns.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (data == null) {
                return;
            }
            selectedContacts = data.getParcelableArrayListExtra("Select_Conv_User");
            if (selectedContacts != null && selectedContacts.size() > 0) {
                Log.i(TAG, "onActivityResult: "+group.getGroupId());
                // The invitation is sent in force-pull mode for all the selected contacts at once.
                GroupMemberService.inviteMembers(group.getGroupId(), "",ECGroupManager.InvitationMode.FORCE_PULL, selectedContacts);
                // The count becomes the number invited in this pick, replacing any earlier value,
                // and the finish button requires it to be non-zero.
                group.setCount(selectedContacts.size());
            }
        }else if (resultCode== Activity.RESULT_OK&&requestCode==112){
            Log.i(TAG, "onActivityResult: "+data);
            group = data.getParcelableExtra("mdgroup");
            groupBitmap = data.getParcelableExtra("mdbitmap");
            if (groupBitmap!=null){
                groupImageView.setImageBitmap(groupBitmap);
            }
        }
    }

    private LoadingDialog progressDialog;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.bt_more: {
                Intent intent = new Intent(this,ModifiGrroupInfoActivity.class);
                // The current group and bitmap go to the editor; onActivityResult reads the reply
                // under "mdgroup" and "mdbitmap".
                intent.putExtra("group",group);
                intent.putExtra("bitmap",groupBitmap);
                startActivityForResult(intent, 112);
                break;
            }
            case R.id.haoyou_layout: {
                Intent intent = new Intent(this,MobileContactActivity_Select.class);
                // The picker is asked to return its selection, and it is given this group's id.
                intent.putExtra("group_select_need_result", true);
                intent.putExtra("isFromCreateDiscussion", false);
                intent.putExtra("group_id",group.getGroupId());
                // The dialog stays up while the picker is open and is closed in onActivityResult.
                progressDialog = new LoadingDialog(this, R.string.invite_join_group_posting);
                progressDialog.show();
                startActivityForResult(intent,42);
                break;
            }
            case R.id.text_right:

                if (group!=null&&group.getName()!=null){
                    // E.g. a group with a domain but no invited members (count 0) only gets the
                    // toast and stays on this screen.
                    if (group.getGroupDomain()==null||group.getCount()==0){
                        Toast.makeText(this,"你完善群组头像或者邀请群成员",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    GroupService.getInstance();
                    // The group is saved through GroupService before the chat opens.
                    GroupService.updateGroup(group);
                    // 打开会话对话
                    AccountHelper.startChat(this, group.getGroupId(), group.getName(), false);
                    finish();
                }else {
                    Toast.makeText(this,"创建群组失败！！！",Toast.LENGTH_SHORT).show();
                }
                //完成
                break;
        }
    }
}
