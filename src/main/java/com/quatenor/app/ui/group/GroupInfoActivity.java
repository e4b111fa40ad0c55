/*
 * Shows and edits one chat group or discussion group stored in the local database: its icon, name,
 * notice, creation time and member grid, a nickname-display switch, and the quit, dissolve and
 * clear-history actions. onCreate loads the group from the id extra and builds the views. It then
 * asks GroupService and GroupMemberService for fresh details and members; their results come back
 * through the GroupCallback and GroupMemberCallback methods, which reread the database and redraw.
 * Edits, invitations, card changes and icon changes go out through startActivityForResult and
 * return in onActivityResult, keyed by the private request codes. One progressDialog field is
 * shared by all pending operations and is cleared by dismissProgress.
 */
package com.quatenor.app.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.dialog.ConfirmDialog;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.view.SettingItem;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.db.GroupMessageDao;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.ContactSignActivity;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.ui.GroupInfoMemberActivity;
import com.quatenor.app.ui.chatting.ChattingActivity;
import com.quatenor.app.ui.chatting.ImagePreviewActivity;
import com.quatenor.app.ui.chatting.model.ChatImageItem;
import com.quatenor.app.ui.contact.MobileContactActivity_Select;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.view.AvatarPickPopup;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.File;
import java.io.InvalidClassException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for most rows and the callback for both services;
 * onResume registers it with GroupService and GroupMemberService.
 */
public class GroupInfoActivity extends ECSuperActivity implements View.OnClickListener, GroupMemberService.GroupMemberCallback, GroupService.GroupCallback{

    private static final String TAG = "ECDemo.GroupInfoActivity";
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String ACTION_RELOAD = "com.yuntongxun.ecdemo_reload";
    public static final String ACTION_QUIT = "com.yuntongxun.ecdemo_quit";
    /**
     * Comes from the launching intent. onCreate finishes at once when no local group has this id,
     * so later code assumes group is non-null until onDestroy.
     */
    private String groupId;
    private MyEcGroup group;
    /**
     * Reloaded from GroupDao in onGroupInfoChanged. The edit listener reads it to choose between
     * discussion and group wording.
     */
    private boolean isDiscussionChat = false;
    /**
     * Set once chat history has been deleted, and handed back to the caller as the ACTION_RELOAD
     * extra by exitWithResult.
     */
    private boolean chatCleared = false;
    private LoadingDialog progressDialog;
    private GridView memberGrid;
    private GroupMemberAdapter memberAdapter;
    private TextView actionText;
    /*
    * 添加群名称和群备注
    */
    private RelativeLayout nameLayout;
    private TextView nameText;
    private RelativeLayout settingLayout;
    private RelativeLayout cardLayout;
    private TextView cardText;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    /**
     * Static, so it outlives this instance. It is set only before a discussion force-pull invite;
     * while it is true, the next onGroupChanged closes the screen instead of redrawing. onCreate
     * and onDestroy reset it.
     */
    public static boolean inviteInProgress = false;

    /**
     * Remembers which row opened EditGroupInfoActivity. The text comes back later in
     * onActivityResult and is stored as the name when this is EDIT_GROUP_NAME, and as the notice
     * for any other value.
     */
    private int editType = -1;

    private static final String ACTION_GROUP_DEL = "com.yuntonxun.ecdemo.ACTION_GROUP_DEL";
    private static final String ACTION_REMOVE_MEMBER = "com.yuntongxun.ecdemo.removemember";

    private boolean isDiscussionGroup;

    /**
     * Grid width in tiles. It is also the basis of the member query limit in onGroupChanged.
     */
    private int columnCount = 5;
    private AvatarPickPopup popupWindow;
    private RelativeLayout iconLayout;
    private ImageView groupIcon;
    private SettingItem nicknameItem;
    private ScrollView scrollView;
    private SettingItem createTimeItem;
    private TextView idText;
    private LinearLayout memberLayout;
    private TextView nameTypeText;
    private TextView noticeTypeText;
    private TextView quitText;
    /**
     * Lets onResume skip its onGroupChanged call the first time, because initViews already ran it
     * during onCreate.
     */
    private Boolean firstResume = true;
    /**
     * Path of the captured or picked image. It is kept across the camera round trip and consumed
     * by cropPendingPhoto, which clears it once the pick task starts.
     */
    private String photoPath;
    /**
     * Full path in the app image directory of the processed icon. uploadGroupIcon sends it, and it
     * is saved to GroupDao on success.
     */
    private String groupImgPath;
    private TextView memberCountText;
    /**
     * Dismisses the avatar popup before acting. The camera result returns as FROM_TAKE_PHOTO and
     * the gallery result as FROM_GALLERY.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    takePhoto();
                    break;
                case R.id.btn_pick_photo:
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    GroupInfoActivity.this.startActivityForResult(intent, FROM_GALLERY);
                    break;
                default:
                    break;
            }
        }
    };
    private boolean hasManager = false;
    /**
     * The current user's role in this group, loaded from GroupMemberSqlManager in onResume and
     * onGroupChanged. ROLE_NORMAL hides editing and the add tile; any other value shows them.
     */
    private int myRole = ROLE_UN_INIT;
    /**
     * The last limited member list loaded by onGroupChanged; that method replaces a null result
     * with an empty list.
     */
    private ArrayList<MyGroupMember> members;
    private ImageView qrcodeView;

    /**
     * Handles grid taps. The sentinel tile added by setMembers opens the contact picker for
     * invitations; any other member with a name opens the full member list.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position maps straight to the adapter, so the add tile is the last position whenever
            // setMembers appended it.
            MyGroupMember groupMember = memberAdapter.getItem(position);
            if(groupMember == null) {
                return;
            }
            // Matches the sentinel name that setMembers gives the add tile. The picker receives
            // the group id and returns its selection under REQUEST_CODE_GROUP_INVITE_SELECT.
            if("add@yuntongxun.com".equals(groupMember.getName())) {
                Intent intent = new Intent(GroupInfoActivity.this, MobileContactActivity_Select.class);
                intent.putExtra("group_select_need_result", true);
                intent.putExtra("select_type", false);
                intent.putExtra(EXTRA_GROUP_ID, groupId);
                GroupInfoActivity.this.startActivityForResult(
                        intent,  REQUEST_CODE_GROUP_INVITE_SELECT);
            }else if (null != groupMember && !TextUtils.isEmpty(groupMember.getName())) {
                openMemberList();
            } else {
                ToastUtil.show( R.string.contact_none);
            }
        }
    };

    /**
     * Opens the full member list for groupId. Both member-tile taps and the member row use it.
     */
    private void openMemberList() {
        Intent intent = new Intent(getApplicationContext(),
                GroupInfoMemberActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        startActivity(intent);
    }

    /**
     * Click handler for the name and notice rows. The row's edit type is captured at construction
     * and copied into the outer editType on each click.
     */
    private final class ActionClickListener implements View.OnClickListener {

        private int actionType;

        public ActionClickListener(int editType) {
            this.actionType = editType;
        }

        @Override
        public void onClick(View view) {
            // Ignores the tap while the editor reports that it is already editing, so a second tap
            // cannot open a second editor.
            if (EditGroupInfoActivity.isEditing) {
                return;
            }
            editType = actionType;
            // Reads the role from the database at tap time instead of relying on myRole.
            int role = GroupMemberSqlManager.getMemberRole(groupId, currentUserId());
            // Any role other than normal or not-yet-loaded may edit. The editor is seeded with the
            // current name or notice and a title chosen by edit type and discussion flag.
            if (role != ROLE_NORMAL && role != ROLE_UN_INIT) {
                Intent intent = new Intent(GroupInfoActivity.this, EditGroupInfoActivity.class);
                if (editType == EDIT_GROUP_NAME) {
                    if (!isDiscussionChat) {
                        intent.putExtra("edit_title", getString(R.string.edit_group_name));
                    } else {
                        intent.putExtra("edit_title", getString(R.string.edit_discussion_name));
                    }
                    intent.putExtra("edit_default_data", group.getName());
                } else {
                    if (isDiscussionChat) {
                        intent.putExtra("edit_title", getString(R.string.edit_discussion_notice));
                    } else {
                        intent.putExtra("edit_title", getString(R.string.edit_group_notice));
                    }
                    intent.putExtra("edit_default_data", group.getDeclare());
                }
                startActivityForResult(intent, REQUEST_GROUP_INFO_EDIT);
            } else if (editType == EDIT_GROUP_NOTICE) {
                Intent intent = new Intent(GroupInfoActivity.this, ContactSignActivity.class);
                intent.putExtra("title",getString(R.string.str_group_notice_tips));
                intent.putExtra("contact_sign",group.getDeclare());
                startActivity(intent);
            }
        }
    };

    /**
     * Flips the switch first, then sends its new state through GroupService.refreshGroupState. The
     * reply in onStateChanged closes the dialog and saves the choice.
     */
    private void toggleNicknameDisplay() {
        if (group == null || group.getGroupId() == null) {
            return;
        }
        try {
            if (nicknameItem == null) return;
            nicknameItem.toggle();
            showProgressDialog("");
            boolean checked = nicknameItem.isChecked();
            GroupService.refreshGroupState(groupId, checked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the group model into the top bar, name, notice, creation time, action button and
     * member counts. It runs after initViews in onCreate and whenever onGroupInfoChanged reloads
     * the group.
     */
    private void refreshGroupInfo() {
        if (group == null) {
            return;
        }
        // dateCreated holds epoch milliseconds as text. For example, "0" is formatted as the epoch
        // using the group_create_time_format pattern, then placed into the group_create_time
        // template.
        if (!TextUtils.isEmpty(group.getDateCreated())) {
            createTimeItem.setDetailText(String.format(getString(R.string.group_create_time), new SimpleDateFormat(getString(R.string.group_create_time_format)).format(new Date(Long.valueOf(group.getDateCreated())))));
        }
        if(!TextUtils.isEmpty(group.getDeclare())){
            noticeText.setText(group.getDeclare());
        }
        // A name ending with the private-group suffix is replaced in memory by the members'
        // nicknames joined with commas. Two members with nicknames x and y give the name "x,y".
        if (group.getName() != null && group.getName().endsWith("@priategroup.com")) {
            ArrayList<String> memberNames = GroupMemberSqlManager.getMemberNames(group.getGroupId());
            if (memberNames != null) {
                ArrayList<String> memberNicks = ContactSqlManager.getNicknamesByIds(memberNames.toArray(new String[]{}));
                String join = StringUtil.join(memberNicks, ",");
                group.setName(join);
            }
        }
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, group.getName(), this);
        nameText.setText(group.getName());
        if (GroupDao.isDiscussion(groupId)) {
            actionText.setText(R.string.quit_discussion);
            nameTypeText.setText(getString(R.string.dis_name));
            noticeTypeText.setText(getString(R.string.dis_notice));
        } else {
            // In a regular group the owner's button dissolves the group and everyone else's button
            // quits it.
            actionText.setText(isOwner()?R.string.str_group_dissolution:R.string.str_group_quit);
        }
        // When the model's count is zero, it falls back to counting current members in the local
        // table.
        int count = group.getCount();
        if(count == 0){
            count = GroupMemberSqlManager.countCurrentMembers(group.getGroupId());
        }
        if (isDiscussionChat || isDiscussionGroup) {
            memberCountText.setText(getString(R.string.str_discussion_members_tips, count));
        }else{
            memberCountText.setText(getString(R.string.str_group_members_tips, count));
        }
        // The title is the name followed by the member-count text. With 12 members,
        // str_group_members_titletips is formatted with 12 and appended to the name.
        getTopBarView().setTitle(group.getName()+getString(R.string.str_group_members_titletips,count));
    }

    /**
     * Compares the logged-in user name with the group's owner field.
     */
    private boolean isOwner() {
        return  AccountHelper.getCurrentUserName().equals(group.getOwner());
    }

    private String currentUserId() {
        return AccountHelper.getCurrentUserName();
    }

    /**
     * Does nothing without a storage card. When a capture file exists, the camera writes to it
     * through EXTRA_OUTPUT and photoPath records it, because the returned intent need not carry
     * the image. This is why onActivityResult resolves a path only for gallery picks.
     */
    private void takePhoto() {
        if (!AppCredentials.hasSdCard()) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = AppCredentials.getCaptureFile();
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            photoPath = file.getAbsolutePath();
        }

        startActivityForResult(intent, FROM_TAKE_PHOTO);
    }

    /**
     * Request codes for startActivityForResult. Each must stay distinct because onActivityResult
     * branches on them.
     */
    private static final int FROM_GALLERY = 4;
    private static final int FROM_TAKE_PHOTO = 3;
    private static final int REQUEST_GROUP_CARD = 17;
    private static final int REQUEST_PREVIEW_IMAGE = 5;
    private static final int REQUEST_CODE_GROUP_INVITE_SELECT = 42;
    private static final int REQUEST_GROUP_INFO_EDIT = 10;
    /**
     * Edit types held in editType. They share numbers with request codes but are only compared
     * with each other.
     */
    private static final int EDIT_GROUP_NAME = 4;
    private static final int EDIT_GROUP_NOTICE = 5;
    /**
     * Role values compared against GroupMemberSqlManager.getMemberRole and MyGroupMember.getRole
     * results.
     */
    private static final int ROLE_UN_INIT = 0;
    private static final int ROLE_CREATOR = 1;
    private static final int ROLE_NORMAL = 3;

    /**
     * Runs on every resume. It acts only when photoPath is set and the preview-selected preference
     * is true. It then resets that preference, hands the path to AvatarPickTask and clears
     * photoPath, so one photo is processed once. The task's result is uploaded as the new icon.
     */
    private void cropPendingPhoto() {
        if (!TextUtils.isEmpty(photoPath)) {
            boolean needPreview = PreferenceStore.getPreferences().getBoolean(PreferenceKey.SETTINGS_PREVIEW_SELECTED.getKey(),
                    (Boolean) PreferenceKey.SETTINGS_PREVIEW_SELECTED.getDefaultValue());
            if (needPreview) {
                try {
                    PreferenceStore.put(PreferenceKey.SETTINGS_PREVIEW_SELECTED, false,true);
                    new AvatarPickTask(this, new AvatarPickTask.OnAvatarSelectedListener() {
                        public void onAvatarSelected(ChatImageItem data) {
                            // The task's item names a file in the app image directory; the full
                            // path becomes the upload source.
                            groupImgPath = AppStorage.getImageDir() + "/" + data.getFileName();
                            uploadGroupIcon();
                        }
                    }).execute(photoPath);
                    photoPath = null;
                } catch (InvalidClassException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showQuitDialog() {
        GroupMemberSqlManager.hasTwoAdmins(groupId);
        String strTips = "确定是否退出群组";
        if(!hasManager)strTips = "当前没有管理员、选择取消去设置管理员";

        ConfirmDialog dialog = ConfirmDialog.create(this, strTips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(getString(R.string.login_posting_submit));
                GroupService.quitGroup(groupId);
            }
        });
        dialog.setTitle(R.string.app_tip);
        dialog.show();
    }

    /**
     * Uploads the icon file for this group. Success needs a JSON reply whose code is 200; the
     * local row, the model and the displayed image then all switch to the new file. Any other
     * code, a JSON parse error or a transport error goes through onError, which closes the dialog
     * and shows a failure toast.
     */
    private void uploadGroupIcon() {
        showProgress(getString(R.string.login_posting_submit));
        GroupHttpClient.getInstance().uploadGroupImage(group, groupImgPath, new GroupHttpClient.GroupCreateCallback() {
            @Override
            public void onError(Exception e) {
                dismissProgress();
                ToastUtil.show("修改群组信息失败");
            }

            @Override
            public void onSuccess(String object) {
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        dismissProgress();
                        GroupDao.updateGroupImage(group.getGroupId(), groupImgPath);
                        group.setGroupImg(groupImgPath);
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(group.getGroupImg()), groupIcon, ImageOptions.getDisplayOptions(R.drawable.group_head));
                        ToastUtil.show("修改群组信息成功");
                    }else{
                        onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(null);
                }
            }
        });
    }

    /**
     * Closes the shared dialog and forgets it, so a later call does nothing until showProgress
     * creates another.
     */
    private void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends the already modified model. The reply arrives through onGroupInfoChanged, which closes
     * the dialog and reloads the group from GroupDao.
     */
    private void submitGroupInfo() {
        showProgress(getString(R.string.login_posting_submit));

        GroupService.updateGroup(group);

    }

    /**
     * A service failure only closes the progress dialog; the screen keeps its current data.
     */
    @Override
    public void onError(ECError error) {
        dismissProgress();
    }

    /**
     * Ignores events for other groups. For this group it returns RESULT_OK with ACTION_QUIT set to
     * true, then finishes whether or not the group is still stored locally.
     */
    @Override
    public void onDismissed(String groupId) {
        if (group == null || !group.getGroupId().equals(groupId)) {
            return;
        }
        dismissProgress();
        MyEcGroup localGroup = GroupDao.getGroup(group.getGroupId());
        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra(ACTION_QUIT, true);
        setResult(RESULT_OK, intent);
        if (localGroup == null) {
            finish();
            return;
        }
        finish();
    }

    @Override
    public void onSyncComplete() {

    }

    /**
     * Reply to toggleNicknameDisplay. It saves the flag under SETTINGS_SHOW_CHATTING_NAME, the
     * same key initViews reads to seed the switch.
     */
    @Override
    public void onStateChanged(String groupId, boolean isChecked) {
        dismissProgressDialog();
        ToastUtil.show(R.string.modify_success);
        try {
            PreferenceStore.put(PreferenceKey.SETTINGS_SHOW_CHATTING_NAME, isChecked,true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the role-dependent parts and the member grid from the local tables. It also runs
     * from initViews and from every resume after the first, so it has to cope with an empty member
     * table.
     */
    @Override
    public void onGroupChanged(String groupId) {
        // After a discussion force-pull invite, the screen closes instead of redrawing.
        if (inviteInProgress) {
            finish();
            return;
        }
        dismissProgress();
        dismissProgressDialog();
        if (group == null || !group.getGroupId().equals(groupId)) {
            return;
        }

        MyGroupMember member = GroupMemberSqlManager.getMember(groupId, AccountHelper.getCurrentUserName());
        if(member != null){
            myRole = member.getRole();
            if(!TextUtils.isEmpty(member.getDisplayName())){
                cardText.setText(member.getDisplayName());
            }
        }
        // Normal members see up to columnCount members; everyone else sees one fewer so the add
        // tile still fits. With 5 columns that is 4 members plus the tile in one row.
        int limit = myRole == ROLE_NORMAL?columnCount:(columnCount -1);
        members = GroupMemberSqlManager.getCurrentMembersLimited(group.getGroupId(),limit);
        // The count covers all current members, not the limited list, so the text can exceed the
        // number of tiles shown.
        if(members != null){
            int count = GroupMemberSqlManager.countCurrentMembers(group.getGroupId());
            memberCountText.setText(getString(R.string.str_group_members_tips, count));
            getTopBarView().setTitle(group.getName()+getString(R.string.str_group_members_titletips,count));
        }
        // Non-normal roles can tap the icon to change it. Normal members lose the arrows that mark
        // the notice and card rows.
        if(myRole != ROLE_NORMAL){
            groupIcon.setOnClickListener(this);
        }else{
            arrowNotice.setVisibility(View.INVISIBLE);
            arrowCard.setVisibility(View.INVISIBLE);
        }
        if(members == null){
            members = new ArrayList<MyGroupMember>();
        }
        memberAdapter.setMembers(members);
    }

    /**
     * Reloads the model and the discussion flag from GroupDao before redrawing, so edits saved
     * through GroupService appear.
     */
    @Override
    public void onGroupInfoChanged(String groupId) {
        dismissProgress();
        if (group == null || !group.getGroupId().equals(groupId)) {
            return;
        }
        group = GroupDao.getGroup(groupId);
        isDiscussionChat = GroupDao.isDiscussion(groupId);
        refreshGroupInfo();
    }

    /**
     * Replaces the shared dialog reference without closing an earlier dialog.
     */
    void showProgress(String message) {
        progressDialog = new LoadingDialog(this, message);
        progressDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_info_activity_1;
    }

    /**
     * Returns RESULT_OK with ACTION_RELOAD set to chatCleared. Both the back key and the top-bar
     * left button end here.
     */
    private void exitWithResult() {
        Intent intent = new Intent(GroupInfoActivity.this, ChattingActivity.class);
        intent.putExtra(ACTION_RELOAD, chatCleared);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Needs group loaded and groupId set. It finds and wires every view, picks the icon source and
     * seeds the nickname switch, then calls onGroupChanged. That call needs memberAdapter,
     * cardText and both arrows, which are already assigned by then.
     */
    private void initViews() {
        qrcodeView = (ImageView) findViewById(R.id.group_qrcode);
        qrcodeView.setOnClickListener(this);
        memberLayout = (LinearLayout)findViewById(R.id.group_member);
        memberCountText = (TextView) findViewById(R.id.group_count);
        memberLayout.setOnClickListener(this);
        noticeLayout = (RelativeLayout) findViewById(R.id.group_notice2);
        noticeTypeText = (TextView) findViewById(R.id.notice_type);
        noticeText = (TextView) findViewById(R.id.group_notice);
        arrowNotice = (ImageView)findViewById(R.id.next2);
        arrowCard = (ImageView)findViewById(R.id.next3);
        cardLayout = (RelativeLayout) findViewById(R.id.mine_group_card_p);
        cardText = (TextView) findViewById(R.id.mine_group_card);
        cardLayout.setOnClickListener(this);
        nameLayout = (RelativeLayout) findViewById(R.id.group_name_p);
        nameText = (TextView) findViewById(R.id.group_name);
        nameTypeText = (TextView) findViewById(R.id.notice_type1);
        nameText.setSingleLine(true);
        createTimeItem = (SettingItem) findViewById(R.id.group_create_time);
        settingLayout = (RelativeLayout)findViewById(R.id.mine_group_setting);
        settingLayout.setOnClickListener(this);
        memberGrid = (GridView) findViewById(R.id.member_lv);
        memberGrid.setNumColumns(columnCount);
        memberGrid.setOnItemClickListener(onItemClickListener);
        memberAdapter = new GroupMemberAdapter(this);
        memberGrid.setAdapter(memberAdapter);
        scrollView = (ScrollView) findViewById(R.id.info_content);
        idText = (TextView) findViewById(R.id.group_id_tv);
        idText.setText(groupId);
        iconLayout = (RelativeLayout) findViewById(R.id.group_icon_P);
        groupIcon = (ImageView) findViewById(R.id.group_icon);
        // Values starting with "http" load as URLs; other non-empty values are treated as local
        // file paths. An empty value shows the default drawable through the drawable scheme.
        if (!TextUtils.isEmpty(group.getGroupImg())) {
            if (group.getGroupImg().startsWith("http")){
                ImageLoader.getInstance().displayImage(group.getGroupImg(), groupIcon,ImageOptions.getDisplayOptions(R.drawable.group_head));
            }else{
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(group.getGroupImg()), groupIcon, ImageOptions.getDisplayOptions(R.drawable.group_head));
            }
        }else{
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.group_head), groupIcon, ImageOptions.getDisplayOptions(R.drawable.group_head));
        }
        //设置列表群组昵
        nicknameItem = (SettingItem) findViewById(R.id.settings_group_show_nickname);
        nicknameItem.getCheckedTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNicknameDisplay();
            }
        });
        // Seeded from the stored preference, defaulting to false when nothing is saved.
        boolean showNickname = PreferenceStore.getPreferences().getBoolean(PreferenceKey.SETTINGS_SHOW_CHATTING_NAME.getKey(), false);
        nicknameItem.setChecked(showNickname);
        findViewById(R.id.clear_msg).setOnClickListener(this);
        findViewById(R.id.red_btn).setOnClickListener(this);
        actionText = (TextView) findViewById(R.id.red_btn);
        quitText = (TextView) findViewById(R.id.red_btn_quit);
        quitText.setOnClickListener(this);
        quitText.setText(R.string.str_group_quit);
        if(isOwner() &&!isDiscussionGroup){
            quitText.setVisibility(View.GONE);
        }else{
            quitText.setVisibility(View.GONE);
        }
        if (GroupDao.isDiscussion(groupId)) {
            actionText.setText(R.string.quit_discussion);
            nameText.setText(getString(R.string.dis_name));
            noticeTypeText.setText(getString(R.string.dis_notice));
        } else {
            actionText.setText(isOwner()?R.string.str_group_dissolution:R.string.str_group_quit);
        }
        onGroupChanged(group.getGroupId());
        // In discussion groups the name row is bound here. For regular groups, setMembers binds it
        // only for the creator; the role check in ActionClickListener still applies either way.
        if (isDiscussionGroup) {
            nameLayout.setOnClickListener(new ActionClickListener(EDIT_GROUP_NAME));
        }
        noticeLayout.setOnClickListener(new ActionClickListener(EDIT_GROUP_NOTICE));
    }

    private ImageView arrowNotice;
    private ImageView arrowCard;

    /**
     * Invite, edit and card results are accepted whatever the result code, as long as data is
     * present. All other requests need RESULT_OK, so, for example, a cancelled camera returns here
     * without any further action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        if(requestCode != REQUEST_CODE_GROUP_INVITE_SELECT && requestCode != REQUEST_GROUP_INFO_EDIT && requestCode != REQUEST_GROUP_CARD){
            if (resultCode != RESULT_OK) {
                LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
                return;
            }
        }else{
            if(data == null) return;
        }
        // Invites the selected contacts, if there are any, using the shared progress dialog that
        // dismissProgress later closes.
        if (requestCode == REQUEST_CODE_GROUP_INVITE_SELECT) {
            final ArrayList selectedContacts = data.getParcelableArrayListExtra("Select_Conv_User");
            if (null == selectedContacts || selectedContacts.size() <= 0) {
                return;
            }
            progressDialog = new LoadingDialog(this,R.string.invite_join_group_posting);
            progressDialog.show();
            // 发送群组邀请
            String inviteDeclared = getString(R.string.group_invite_reason, AccountHelper.getCurrentUserName(), group.getName());
            // 讨论组只需要将成员扔到讨论组里，不用同群聊，讨论组不用等着被邀请者 确认
            if (GroupDao.isDiscussion(groupId)) {
                // Marks the force-pull so that the next onGroupChanged closes this screen.
                inviteInProgress = true;
                GroupMemberService.inviteMembers(group.getGroupId(), inviteDeclared,
                        ECGroupManager.InvitationMode.FORCE_PULL, selectedContacts);
            } else {
                GroupMemberService.inviteMembers(group.getGroupId(), inviteDeclared,
                        ECGroupManager.InvitationMode.NEED_CONFIRM, selectedContacts);
            }
        } else if (requestCode == REQUEST_GROUP_INFO_EDIT) {
            // Empty text is rejected with a toast and nothing is sent.
            String title = data.getStringExtra("result_data");
            if (group == null) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                ToastUtil.show("不允许为空");
                return;
            }
            // editType, set by the tapped row, decides which field the returned text replaces.
            if (editType == EDIT_GROUP_NAME) {
                group.setName(title);
            } else {
                group.setDeclare(title);
            }
            submitGroupInfo();
        }else if(requestCode == REQUEST_GROUP_CARD){
            String title = data.getStringExtra("result_data");
            if (TextUtils.isEmpty(title)) {
                cardText.setText(getString(R.string.unSetting));
                return;
            }
            cardText.setText(title);
        } else if (requestCode == FROM_TAKE_PHOTO || requestCode == FROM_GALLERY) {
            // Gallery picks resolve their path from the returned intent; camera results reuse the
            // photoPath set in takePhoto.
            if (requestCode == FROM_GALLERY) {
                photoPath = StringUtil.getPathFromIntent(this, data, AppCredentials.IMAGE_DIR);
            }

            if (!TextUtils.isEmpty(photoPath)) {
                File file = new File(photoPath);
                if (file != null && file.exists()) {
                    try {
                        // Stores the path for ImagePreviewActivity under
                        // SETTINGS_CROPIMAGE_OUTPUTPATH. REQUEST_PREVIEW_IMAGE has no branch here;
                        // cropPendingPhoto picks the photo up on the next resume.
                        PreferenceStore.put(PreferenceKey.SETTINGS_CROPIMAGE_OUTPUTPATH, file.getAbsolutePath(),true);
                        startActivityForResult(new Intent(GroupInfoActivity.this, ImagePreviewActivity.class),
                                REQUEST_PREVIEW_IMAGE);
                    } catch (InvalidClassException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Grid adapter over the members plus, for editors, a trailing add tile. It reads the outer
     * myRole, nameLayout, noticeLayout and isDiscussionGroup.
     */
    public class GroupMemberAdapter extends ArrayAdapter<MyGroupMember> {
        Context context;

        public GroupMemberAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        /**
         * Null or empty input returns early and keeps the current items. Otherwise the adapter is
         * cleared. For editors, the add sentinel is appended to the caller's own list and the row
         * listeners are rebound, which gives the creator the name editor.
         */
        public void setMembers(List<MyGroupMember> members) {
            if (null == members || members.isEmpty()) {
                return;
            }
            clear();
            if(myRole != ROLE_NORMAL){
                MyGroupMember add = new MyGroupMember();
                add.setName("add@yuntongxun.com");
                add.setHeadImg("R.drawable.android_add_group_member");
                members.add(add);
                if (myRole == ROLE_CREATOR) {
                    nameLayout.setOnClickListener(new ActionClickListener(EDIT_GROUP_NAME));
                }
                noticeLayout.setOnClickListener(new ActionClickListener(EDIT_GROUP_NOTICE));
            }
            addAll(members);
            notifyDataSetChanged();
        }

        /**
         * Reuses a view only when it carries a holder tag; new views use the discussion or group
         * item layout according to isDiscussionGroup.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder = null;
            View v = null;
            if (convertView != null && convertView.getTag() != null) {
                v = convertView;
                holder = (MemberViewHolder) convertView.getTag();
            } else {
                if(!isDiscussionGroup){
                    v = View.inflate(context, R.layout.group_member_item_1, null);
                }else{
                    v = View.inflate(context, R.layout.discussion_member_item_1, null);
                }
                holder = new MemberViewHolder();
                holder.avatar = (ImageView) v.findViewById(R.id.group_card_item_avatar_iv);
                v.setTag(holder);
            }
            MyGroupMember member = getItem(position);
            // The avatar's tag holds the image URI of its last finished load. Loading is skipped
            // only when that tag is the same String object as the member's head image; otherwise
            // the placeholder is shown and the image requested again.
            String tag = (String) holder.avatar.getTag();
            if (tag  == null || tag!= member.getHeadImg()){
                holder.avatar.setImageResource(R.drawable.icon_touxiang_persion_gray);
                if (!member.getName().equals("add@yuntongxun.com")){
                    ImageLoader.getInstance().displayImage(member.getHeadImg(), holder.avatar,ImageOptions.getDefaultOptions(), new ImageLoadingListener(){
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }
                        @Override
                        public void onLoadingFailed(String s, View view,FailReason failReason) {
                        }
                        @Override
                        public void onLoadingComplete(String s, View view,Bitmap bitmap) {
                            // Records the loaded URI on the view so a later bind of the same
                            // member can skip reloading.
                            view.setTag(s);
                        }
                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                }else{
                    // The add tile uses the local selector and is tagged at once, because no load
                    // happens for it.
                    holder.avatar.setImageResource(R.drawable.add_contact_selector);
                    holder.avatar.setTag(member.getHeadImg());
                }
            }
            return v;

        }

        class MemberViewHolder {
            /**
             * 群成员 头像
             */
            ImageView avatar;
        }
    }

    /**
     * Closes immediately when the id has no local group. Otherwise the discussion flag and the
     * views are set up before refreshGroupInfo. Remote details and the member sync are requested
     * next. Finally the receiver is registered for deletion and removal broadcasts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        group = GroupDao.getGroup(groupId);
        if (group == null) {
            finish();
            return;
        }
        isDiscussionGroup = GroupDao.isDiscussion(group.getGroupId());
        initViews();
        refreshGroupInfo();
        GroupService.loadGroupDetail(group.getGroupId());
        firstResume = true;
        GroupMemberService.syncGroupMembers(group.getGroupId());
        showProgress(getString(R.string.get_group_members));
        registerBroadcastActions(new String[]{ACTION_GROUP_DEL, ACTION_REMOVE_MEMBER});
        inviteInProgress = false;
    }

    /**
     * Closes the screen when a deletion or member-removal broadcast names this group; broadcasts
     * about other ids are ignored.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if (ACTION_GROUP_DEL.equals(intent.getAction()) && intent.hasExtra(EXTRA_GROUP_ID)) {
            String delGroupId = intent.getStringExtra(EXTRA_GROUP_ID);
            if (delGroupId != null && delGroupId.equals(group.getGroupId())) {
                finish();
            }
        } else if (ACTION_REMOVE_MEMBER.equals(intent.getAction())) {
            String removedGroupId = intent.getStringExtra(EXTRA_GROUP_ID);
            if (!TextUtils.isEmpty(removedGroupId) && removedGroupId.equals(group.getGroupId())) {
                finish();
            }
        }
    }

    /**
     * Resets the instance state and the static invite flag, and detaches from GroupMemberService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        hasManager = false;
        myRole = ROLE_UN_INIT;
        inviteInProgress = false;
        if (memberAdapter != null) {
            memberAdapter.setMembers(null);
            memberAdapter.clear();
            memberAdapter = null;
        }
        GroupMemberService.setCallback(null);
        group = null;
        progressDialog = null;

        System.gc();
    }

    /**
     * Back goes through exitWithResult so the calling screen receives the reload flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From the second resume on, redraws from the local tables to pick up changes made while other
     * screens were in front. It then reloads the role, re-registers with both services and
     * processes any pending photo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!firstResume){
            onGroupChanged(groupId);
        }
        firstResume = false;
        myRole = GroupMemberSqlManager.getMemberRole(groupId,AccountHelper.getCurrentUserName());
         // Only the creator gets the icon listener here; onGroupChanged also gives it to other
         // non-normal roles.
         if(myRole == ROLE_CREATOR){
             groupIcon.setOnClickListener(this);
         }
        GroupService.setCallback(this);
        GroupMemberService.setCallback(this);
        cropPendingPhoto();
    }

    /**
     * Handles row clicks and the top-bar buttons; btn_left and btn_middle come from the top bar
     * set in refreshGroupInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_icon:
                popupWindow = new AvatarPickPopup(this, popupClickListener);
                popupWindow.showAtLocation((View) this.findViewById(R.id.top_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.mine_group_card_p:
                startActivityForResult(new Intent(this, GroupMemberCardActivity.class).putExtra("groupId",groupId), REQUEST_GROUP_CARD);
                break;
            case R.id.group_member:
                openMemberList();
                break;
            case R.id.group_qrcode:
                startActivity(new Intent(this, GroupQRCodeActivity.class).putExtra(EXTRA_GROUP_ID,groupId));
                break;
            case R.id.mine_group_setting:
                startActivity(new Intent(this, GroupMineSettingActivity.class).putExtra(EXTRA_GROUP_ID,groupId));
                break;
            // After confirmation, the deletion is posted through ECHandlerHelper and the dialog is
            // closed back on the UI thread. chatCleared makes exitWithResult report the change.
            case R.id.clear_msg:
                ConfirmDialog dialog = ConfirmDialog.create(this, R.string.fmt_delcontactmsg_confirm_group, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog = new LoadingDialog(GroupInfoActivity.this, R.string.clear_chat);
                                progressDialog.show();
                                ECHandlerHelper handlerHelper = new ECHandlerHelper();

                                handlerHelper.postRunnOnThead(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageSqlManager.deleteMessages(GroupMessageDao.getMessagesByGroup(group.getGroupId()));
                                        ToastUtil.show( R.string.clear_msg_success);
                                        chatCleared = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                dialog.setTitle(R.string.app_tip);
                dialog.show();
                break;
            case R.id.btn_left:
                exitWithResult();
                break;
            case R.id.btn_middle:
                // Posting to the top bar's queue lets the scroll run after any pending layout.
                if (null != scrollView) {
                    getTopBarView().post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
                break;
            // Discussions are quit at once without confirmation. In regular groups the owner
            // confirms a dissolve and everyone else confirms a quit; both paths show the shared
            // progress dialog.
            case R.id.red_btn:
                if (GroupDao.isDiscussion(groupId)) {
                    GroupService.quitGroup(group.getGroupId());
                } else {
                    if (isOwner()) {
                        ConfirmDialog dismissDialog = ConfirmDialog.create(this, "解散群组", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog = new LoadingDialog(GroupInfoActivity.this, getString(R.string.login_posting_submit));
                                progressDialog.show();
                                GroupService.dismissGroup(group.getGroupId());
                            }
                        });
                        dismissDialog.setTitle(R.string.app_tip);
                        dismissDialog.show();
                    } else {
                        ConfirmDialog quitDialog = ConfirmDialog.create(this, "退出群组", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog = new LoadingDialog(GroupInfoActivity.this, R.string.group_exit_posting);
                                progressDialog.show();
                                GroupService.quitGroup(group.getGroupId());
                            }
                        });
                        quitDialog.setTitle(R.string.app_tip);
                        quitDialog.show();
                    }
                }
                break;
        }

    }
}
