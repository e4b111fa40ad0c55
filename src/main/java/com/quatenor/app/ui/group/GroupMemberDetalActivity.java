/*
 * Shows one group member's profile from the local member table. When the table has no row, it
 * fetches the member from the server, then builds and caches it. onCreate runs loadMember,
 * initViews and bindMemberInfo in that order, and the network callback runs bindMemberInfo again
 * once a fetched member is ready. loadMember also picks the top bar. Only a viewer whose role
 * compares below the member's gets the right-hand button, which opens the settings screen as
 * request 161. onActivityResult closes this screen when that screen reports the member removed.
 */
package com.quatenor.app.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.ContactSignActivity;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.ui.ImageShowerActivity;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.LevelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberDetalActivity extends ECSuperActivity implements OnClickListener {

    /**
     * Intent extra key for the member's name; the settings screen reads the same key.
     */
    public static String EXTRA_MEMBER_KEY = "member";

    /**
     * Stays null until it is read from the table or the fetch succeeds; the binder and the click
     * handlers all read it.
     */
    private MyGroupMember member;
    private TextView commentNameTv;
    private TextView contactIdTv;
    private TextView signTv;
    private Button sendMessageBtn;
    private TextView levelTv;
    private TextView manageTv;
    private LinearLayout levelLayout;
    private LinearLayout addressLayout;
    private TextView addressTv;
    private TextView lvTv;
    private ImageView photoView;
    private RelativeLayout signLayout;
    private TextView removedTv;
    private ImageView lvIcon;
    private ImageView manageIcon;
    String groupId;
    String memberName;
    /**
     * The viewing user's role in this group, read in loadMember; the settings button needs it to
     * be smaller than the member's role.
     */
    private int role;

    /**
     * Returns silently while member is null, which is the state during an in-flight fetch; the
     * fetch callback calls it again once the member is built.
     */
    private void bindMemberInfo() {

        if (member == null) {
            return;
        }
        // Messaging is offered only for someone other than the signed-in user who is already a
        // stored contact, meaning contactExists returns 1.
        if (!member.getName().equals(AccountHelper.getCurrentUserName()) && ContactSqlManager.contactExists(member.getName()) == 1) {
            sendMessageBtn.setVisibility(View.VISIBLE);
        } else {
            sendMessageBtn.setVisibility(View.GONE);
        }

        // Falls back to the formatted id when no display name is set, so the name line is never
        // left blank.
        commentNameTv.setText(TextUtils.isEmpty(member.getDisplayName()) ? StringUtils.toDisplayId(member.getName()) : member.getDisplayName());
        contactIdTv.setText(StringUtils.toDisplayId(member.getName()));
        signTv.setText(TextUtils.isEmpty(member.getSign()) ? "" : member.getSign());
        ImageLoader.getInstance().displayImage(member.getHeadImg(), photoView, ImageOptions.getDefaultOptions());

        // For names with the "38_" prefix, a negative level is clamped to 0 before it is shown
        // below.
        if (member.getName().startsWith("38_")) {
            levelLayout.setVisibility(View.GONE);
            if (member.getLevel() < 0) {
                member.setLevel(0);
            }
        }else {
            levelLayout.setVisibility(View.GONE);
        }


        // For "38_" names the level text is shown and the grade is raised to at least 1, and the
        // grade badge appears only for grade 3; for example, grade 0 becomes 1 and the badge is
        // hidden. Other names hide the level views and always show the grade.
        if (member.getName().startsWith("38_")) {
            LevelUtils.showLevel(member.getLevel(), levelTv);
            if (member.getGrade() < 1) {
                member.setGrade(1);
            }
            if (member.getGrade() == 3) {
                LevelUtils.showGrade(member.getGrade(), manageTv);
            }else {
                manageTv.setVisibility(View.GONE);
                manageIcon.setVisibility(View.GONE);
            }

        } else {
            levelTv.setVisibility(View.GONE);
            lvIcon.setVisibility(View.GONE);
            LevelUtils.showGrade(member.getGrade(), manageTv);
        }

        // An isRemove of 0 shows the removed label and any other value hides it; a member built by
        // the fetch in loadMember starts at 0.
        if (member.getIsRemove() == 0) {
            removedTv.setVisibility(View.VISIBLE);
        }else {
            removedTv.setVisibility(View.GONE);
        }


    }

    /**
     * The screen finishes only when both extras are empty, so one of them may still be empty when
     * the table is queried.
     */
    private void loadMember() {
        groupId = getIntent().getStringExtra("group_id");
        memberName = getIntent().getStringExtra(EXTRA_MEMBER_KEY);

        if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(memberName)) {
            finish();
            return;
        }

        member = GroupMemberSqlManager.getMember(groupId, memberName);
        // On a table miss it shows a progress dialog and asks the server for the contact using the
        // user's token; the callback fills member asynchronously.
        if (member == null) {
            showProgressDialog(getString(R.string.get_group_members));
            GroupHttpClient.getInstance().fetchContact(memberName, StringUtils.getToken(GroupMemberDetalActivity.this), new GroupHttpClient.GroupCreateCallback() {
                @Override
                public void onError(Exception e) {
                    // Any failure shows a toast, dismisses the dialog and closes the screen;
                    // onSuccess routes a non-200 code and a parse error here too.
                    ToastUtil.show(getString(R.string.get_group_members_tip));
                    dismissProgressDialog();
                    finish();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Only code 200 carries a "data" object, which is parsed as a contact and
                        // mapped field by field onto a new member of this group with role 3 and no
                        // ban.
                        if (code == 200) {
                            jsonObject = jsonObject.getJSONObject("data");
                            ECContacts contact = new Gson().fromJson(jsonObject.toString(), ECContacts.class);
                            member = new MyGroupMember();
                            member.setIsRemove(0);
                            member.setSign(contact.getSign());
                            member.setHeadImg(contact.getHeadimg());
                            member.setDisplayName(contact.getNickname());
                            member.setGrade(contact.getGrade());
                            member.setName(contact.getFriendname());
                            member.setLevel(contact.getLv());
                            member.setGender(contact.getGender());
                            member.setIsBan(false);
                            member.setBelong(groupId);
                            member.setCity(contact.getAddress());
                            member.setRole(3);
                            // The member is cached so the next open finds it in the table, and
                            // bound now that the views exist.
                            GroupMemberSqlManager.insertOrUpdateMember(member);
                            bindMemberInfo();
                            dismissProgressDialog();
                        } else {
                            onError(null);
                        }
                    } catch (JSONException e) {
                        // A malformed body or another code takes the same path as a network
                        // failure: toast, dismiss, close.
                        e.printStackTrace();
                        onError(null);
                    }
                }
            });
        }

        // This runs right after the fetch starts, so when the member has to be fetched, member is
        // still null here and the plain top bar is chosen.
        role = GroupMemberSqlManager.getMemberRole(groupId, AccountHelper.getCurrentUserName());
        // The settings button requires all of these: a member other than the viewer, a viewer role
        // that is neither 3 nor 0, a viewer role smaller than the member's, and isRemove equal to
        // 1. For example, viewer role 2 with member role 3 passes, while viewer role 3 never does.
        if (member != null &&!member.getName().equals(AccountHelper.getCurrentUserName()) && (role != 3 && role != 0) && role < member.getRole() && member.getIsRemove() == 1 ) {

            getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, R.drawable.head_right_save_selector, null, getString(R.string.logout_menu_more),
                    getString(R.string.group_mmber_detal), null,
                    this);
        }else  {
            getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, getString(R.string.group_mmber_detal),
                    this);
        }
    }

    /**
     * Looks up the views and wires the click listeners; the address row is hidden here and this
     * file never shows it again.
     */
    private void initViews() {
        photoView = (ImageView) findViewById(R.id.img_photo);
        photoView.setOnClickListener(this);

        commentNameTv = (TextView) findViewById(R.id.tv_commentname);
        contactIdTv = (TextView) findViewById(R.id.tv_contact_id);
        levelTv = (TextView) findViewById(R.id.level_tv);
        lvIcon = (ImageView) findViewById(R.id.lvig);
        manageIcon = (ImageView) findViewById(R.id.manage);
        manageTv = (TextView) findViewById(R.id.manage_tv);
        levelLayout = (LinearLayout) findViewById(R.id.is_show_Lv);
        lvTv = (TextView) findViewById(R.id.tv_lv);
        addressLayout = (LinearLayout) findViewById(R.id.is_show_tv_address);
        addressLayout.setVisibility(View.GONE);
        addressTv = (TextView) findViewById(R.id.tv_address);
        signLayout = (RelativeLayout) findViewById(R.id.sign);
        signTv = (TextView) findViewById(R.id.concact_tv_sign);
        signLayout.setOnClickListener(this);
        sendMessageBtn = (Button) findViewById(R.id.bt_send_message);
        sendMessageBtn.setOnClickListener(this);
        removedTv = (TextView) findViewById(R.id.group_member_removed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_detail;
    }

    /**
     * Requests 10, 17 and 161 go on whatever the result code, as long as data is present; any
     * other request needs RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10 :
            case 17 :
            case 161:
                if (data == null) {
                    return;
                }
                break;
            default:
                if (resultCode != RESULT_OK) {
                    LogUtil.d("onActivityResult: bail due to resultCode="
                            + resultCode);
                    return;
                }
        }

        // When the settings screen (request 161) returns "removed" as true, this screen closes as
        // well.
        if (requestCode == 161) {
            if (data.getBooleanExtra("removed", false)) {
                finish();
                return;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A null sign or the literal "0" is sent to the sign screen as an empty string.
            case R.id.sign:
                Intent intent = new Intent(GroupMemberDetalActivity.this,
                        ContactSignActivity.class);
                if (member.getSign() != null&&!"0".equals(member.getSign())) {
                    intent.putExtra("contact_sign", member.getSign());
                    startActivity(intent);
                } else {
                    intent.putExtra("contact_sign", "");
                    startActivity(intent);
                }
                break;
            case R.id.img_photo:
                startActivity(new Intent(GroupMemberDetalActivity.this,
                        ImageShowerActivity.class).putExtra("image", member.getHeadImg()));
                break;
            // Opens the chat with this member, reports RESULT_OK to the caller and closes this
            // screen.
            case R.id.bt_send_message :
                if (member != null) {
                    AccountHelper.startChat(this, member.getName(), member.getDisplayName(), true);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;

            // Opens the settings screen for result 161, keyed by the member name and the group
            // stored on the member.
            case R.id.text_right:
                Intent settingIntent = new Intent(GroupMemberDetalActivity.this,
                        GroupMemberDetalSeettingActivity.class);
                settingIntent.putExtra(EXTRA_MEMBER_KEY, member.getName()).putExtra("group_id", member.getBelong());
                startActivityForResult(settingIntent, 161);
                break;
        }
    }


    /**
     * bindMemberInfo needs the member from loadMember and the views from initViews, so it must run
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMember();
        initViews();
        bindMemberInfo();
    }

}
