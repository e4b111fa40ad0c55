/*
 * Picks a group type from a list and works in two modes, chosen by the "type" intent extra. With
 * that extra, the chosen type name is returned to the caller as a result. Without it, the matching
 * numeric code is set on the group from the "group" extra, and the group is created through the
 * SDK group manager behind a loading dialog. On success, the current user is stored locally as a
 * role-1 member of the new group, the group is marked joined, and CommitGroupImgActivity opens. On
 * failure, list clicks are detached and a failure toast is shown.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.MyGroupMember;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectGroupClassActivity extends ECSuperActivity implements OnClickListener,OnItemClickListener,ECGroupManager.OnCreateGroupListener{
    /**
     * typeNames and typeCodes come from two resource arrays read at the same list position. A code
     * must therefore exist at every index that has a name.
     */
    String [] typeNames = null;
    String [] typeCodes = null;
    private  ListView  classListView;
    private Intent  groupIntent;
    private Intent  resultIntent;
    private ECGroup  group;
    private LoadingDialog progressDialog;
    private int requestType;

    /**
     * Set to true in createGroup and never reset in this class. It gates the local member write on
     * success.
     */
    private boolean  pending = false;

    private void openCommitImage(ECGroup group){
        Intent  intent = new Intent(this , CommitGroupImgActivity.class);
        intent.putExtra("group", group);
        startActivity(intent);
    }


    private void loadGroupFromIntent(){

        groupIntent = getIntent();
        group = groupIntent.getParcelableExtra("group");
        if (group == null) {
        }
    }

    /**
     * Does nothing when there is no dialog or it is not showing. Otherwise it dismisses the dialog
     * and drops the reference.
     */
    private void dismissProgress(){
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;

    }


    /**
     * Stamps the creation time as yyyy-MM-dd, two spaces, HH:mm:ss, then marks the request pending
     * and hands it to the group manager with this activity as listener.
     */
    public   void  createGroup(ECGroup  newGroup ) {
        ECGroupManager ecGroupManager = ECDevice.getECGroupManager();
        Date curDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        newGroup.setDateCreated(format.format(curDate));
        pending = true;
        ecGroupManager.createGroup(newGroup ,this);
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_group_class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                this.hideSoftKeyboard();
                this.finish();
                break;

            default:
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1 ,R.drawable.back_icon, null ,"群类型", this);
        loadGroupFromIntent();
        typeNames = this.getResources().getStringArray(R.array.create_group_type_content);
        typeCodes =  this.getResources().getStringArray(R.array.create_group_type_code);
        classListView  = (ListView) this.findViewById(R.id.lv);
        ArrayAdapter<String> adapter = new  ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,typeNames);
        classListView.setAdapter(adapter);
        classListView.setOnItemClickListener(this);
        resultIntent = this.getIntent();
        // -1 means the extra was absent, which puts the screen in group-creation mode.
        requestType = resultIntent.getIntExtra("type", -1);

    }

    @Override
    public void onCreateGroupComplete(ECError error, ECGroup createdGroup) {
        if (error.errorCode == SdkErrorCode.REQUEST_SUCCESS) {
            if (pending) {
                MyGroupMember member = new MyGroupMember();
                ClientUser user = AccountHelper.getClientUser();
                member.setName(user.getUserId());
                member.setDisplayName(user.getUserName());
                member.setHeadImg(user.getHeadimg());
                member.setCity("");
                member.setBelong(createdGroup.getGroupId());
                // The user's birth value is taken as milliseconds since the epoch.
                Date birthDate = new Date(user.getBirth());
                member.setBrithday(new SimpleDateFormat("yyyy-dd-mm HH:mm:ss").format(birthDate));
                member.setEmail("");
                // The level is copied only when it is zero or above, so a negative level leaves
                // the member's default.
                if (user.getLv() >= 0) {
                    member.setLevel(user.getLv());
                }
                member.setMobPhone("");
                member.setRole(1);
                member.setSign(user.getSignature());
                // "男" maps to 1 and any other non-empty gender maps to 2. An empty gender leaves
                // the field unset.
                if (StringUtils.isNotEmpty(user.getGender())) {
                    member.setGender(user.getGender().equals("男") ? 1 : 2);
                }
                // The member row is written before the group is marked as joined.
                GroupMemberSqlManager.insertOrUpdateMember(member);
                GroupDao.updateJoinState(createdGroup.getGroupId(), true);
            }
            progressDialog.cancel();
            openCommitImage(createdGroup);
        }else{
            // After a failure, list clicks are detached, so this screen cannot start another
            // create; the dialog closes and the failure is shown.
            classListView.setOnItemClickListener(null);
            dismissProgress();
            ToastUtil.show(getString(R.string.create_group_fail_tip));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In selection mode, the type name, not the code, is returned under "groupclass".
        if (requestType != -1) {
            resultIntent.putExtra("groupclass", typeNames[position]);
            setResult(RESULT_OK, resultIntent);
            this.finish();
        }else{
            // The code string is parsed as an int, so a non-numeric entry in the code array would
            // throw NumberFormatException.
            group.setGroupType(Integer.parseInt(typeCodes[position]));
            createGroup(group);
        }
    }
}
