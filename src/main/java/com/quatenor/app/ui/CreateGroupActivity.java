/*
 * Lets the user name a new group and pick its avatar by camera or gallery, then asks the server to
 * create it. A photo path passes from takePhoto or onActivityResult through a preview screen
 * (request 5) to showPendingImagePreview. On resume, that method runs AvatarPickTask and sets the
 * add-icon view's tag from 0 to 1 to mark the avatar chosen. Creating checks the name, the SDK
 * group manager and that tag, builds pendingGroup, shows a loading dialog and posts the request.
 * onSuccess or onError closes the dialog, and a 200 reply with a group id saves the group and
 * opens GroupInfoActivity.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.chatting.ImagePreviewActivity;
import com.quatenor.app.ui.chatting.model.ChatImageItem;
import com.quatenor.app.ui.group.AvatarPickTask;
import com.quatenor.app.ui.group.GroupHttpClient;
import com.quatenor.app.ui.group.GroupInfoActivity;
import com.quatenor.app.ui.information.ui.AddIconImageView;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.view.AvatarPickPopup;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.io.File;
import java.io.InvalidClassException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群组：填写群名称、选择群头像后提交创建
 */
public class CreateGroupActivity extends ECSuperActivity implements View.OnClickListener,
        GroupHttpClient.GroupCreateCallback {

    @Override
    protected int getLayoutId() {
        return R.layout.create_group_activity;
    }

    /**
     * Picks which posting text the loading dialog shows and is passed to GroupDao.saveGroup.
     * buildGroup sets the group's own discussion flag to false whatever this holds.
     */
    private boolean isDiscuss = false;
    private LoadingDialog progressDialog;

    private EditText groupNameEdit;
    private AddIconImageView addIconView;
    private Button createButton;
    /**
     * Set only by the AvatarPickTask callback, to the image directory plus the picked file name,
     * and copied into the group by buildGroup.
     */
    private String groupImagePath;
    /**
     * Built when create is tapped and completed from the server response; onSuccess
     * expects it to be non-null.
     */
    private MyEcGroup pendingGroup;

    private AvatarPickPopup photoPopup;

    // 请求码：3 拍照，4 相册选择，5 图片预览
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed camera, gallery and preview results are all ignored here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 3 ||
                requestCode == 4) {
            // For the camera, imagePath was already set to the capture file in takePhoto before
            // launch, so only a gallery pick needs its path resolved from the returned intent.
            if (requestCode == 4) {
                imagePath = StringUtil
                        .getPathFromIntent(this, data, AppCredentials.IMAGE_DIR);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                // A path that no longer points at an existing file stops the flow here without
                // opening the preview.
                if (file == null || !file.exists()) {
                    return;
                }
                try {
                    // The path is stored under the crop-output preference before the preview
                    // opens. If storing throws, the exception is printed and the preview is not
                    // opened.
                    PreferenceStore.put(PreferenceKey.SETTINGS_CROPIMAGE_OUTPUTPATH,
                            file.getAbsolutePath(),true);
                    startActivityForResult(new Intent(this, ImagePreviewActivity.class),
                            5);
                } catch (InvalidClassException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by takePhoto, onActivityResult and showPendingImagePreview: it holds the photo
     * awaiting preview. It is cleared once AvatarPickTask has started, so the same photo is not
     * processed on a later resume.
     */
    private String imagePath;
    private final View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before either choice starts another activity.
            photoPopup.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    takePhoto();
                    break;
                case R.id.btn_pick_photo: {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 4);
                }
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.add_icon:
                hideSoftKeyboard();
                photoPopup = new AvatarPickPopup(this, pickerClickListener);
                photoPopup.showAtLocation((View) this.findViewById(R.id.top_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);
                break;
            case R.id.bt_create_group:
                hideSoftKeyboard();
                ECGroupManager groupManager = ClientManager.getGroupManager();
                // Checks run in this order, so a missing name is reported even when the server
                // connection is also down.
                if (!hasGroupName()) {
                    ToastUtil.show(getString(R.string.str_sear_group_name_hint));
                    return;
                }

                if (groupManager == null) {
                    ToastUtil.show(getString(R.string.ec_app_err_disconnect_server_tip));
                    return;
                }
                // The tag is 0 from onCreate until the pick callback loads an avatar and sets it
                // to 1; while it is 0, creation is blocked.
                if ((Integer) addIconView.getTag() == 0) {
                    ToastUtil.show(getString(R.string.group_icon_tip));
                    return;
                }

                pendingGroup = buildGroup();

                int postingMessage = (isDiscuss) ? R.string.create_dis_posting
                        : R.string.create_group_posting;
                progressDialog = new LoadingDialog(this, postingMessage);
                progressDialog.show();
                // Name, declaration and image path come from pendingGroup, and buildGroup always
                // leaves the declaration empty. The reply arrives in onSuccess or onError.
                GroupHttpClient.getInstance().createGroup(pendingGroup.getName(), 0, 1,
                        pendingGroup.getDeclare(), 1, pendingGroup.getGroupImg(), this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, "编辑群资料", this);

        addIconView = (AddIconImageView) findViewById(R.id.add_icon);
        // Tag 0 means no avatar chosen yet. The create handler casts the tag to Integer, so it
        // must be set before any click.
        addIconView.setTag(0);
        addIconView.setOnClickListener(this);
        createButton = (Button) findViewById(R.id.bt_create_group);
        createButton.setOnClickListener(this);
        groupNameEdit = (EditText) findViewById(R.id.group_name);
        // The watcher enables the create button only while the trimmed name is non-empty.
        groupNameEdit.addTextChangedListener(nameWatcher);
    }

    /**
     * 调用相机拍照
     */
    private void takePhoto() {
        // Without an SD card the camera is not launched and nothing is shown to the user.
        if (!AppCredentials.hasSdCard()) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File file = AppCredentials.getCaptureFile();
        // If no capture file is available, the camera starts without EXTRA_OUTPUT and imagePath
        // keeps its previous value.
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            imagePath = file.getAbsolutePath();
        }
        startActivityForResult(intent, 3);
    }

    @Override
    public void onError(Exception error) {
        // The error argument is not read, which lets onSuccess call this with null for each
        // failure it detects.
        ToastUtil.show(getString(R.string.create_group_fail_tip));
        dismissProgress();
    }

    @Override
    public void onSuccess(final String response) {

        // The dialog is closed before parsing, so every outcome below ends with it gone. A later
        // dismissProgress from onError finds it null and does nothing.
        dismissProgress();
        try {
            JSONObject result = new JSONObject(response);
            int code = result.getInt("code");
            // Any code other than 200, a missing "data" object (thrown as JSONException) or a
            // missing or empty "groupid" ends in the failure toast.
            if (code == 200) {
                JSONObject dataObj = result.getJSONObject("data");
                if (!dataObj.has("groupid") || TextUtils.isEmpty(dataObj.getString("groupid"))) {
                    onError(null);
                    return;
                }
                // The server's id completes pendingGroup, which buildGroup filled in when create
                // was tapped.
                pendingGroup.setGroupId(dataObj.getString("groupid"));
                /* 群通知默认开启 */
                pendingGroup.setIsNotice(true);
                GroupDao.saveGroup(pendingGroup, true, false, isDiscuss);
                ToastUtil.show(getString(R.string.create_group_success_tip));
                // The new id goes out as the "group_id" extra, and this screen finishes so Back
                // does not return to the form.
                this.startActivity(new Intent(this,GroupInfoActivity.class).putExtra("group_id", pendingGroup.getGroupId()));// 完善群资料
                this.finish();
            } else {
                onError(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the preview screen onActivityResult has already run, so this is where the
        // chosen photo is picked up.
        showPendingImagePreview();
    }

    private void showPendingImagePreview() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        // The preview-selected flag gates processing. While it is false, the path stays in
        // imagePath for a later resume.
        boolean showPreview = PreferenceStore.getPreferences().getBoolean(PreferenceKey.SETTINGS_PREVIEW_SELECTED.getKey(),
                (Boolean) PreferenceKey.SETTINGS_PREVIEW_SELECTED.getDefaultValue());
        if (!showPreview) {
            return;
        }

        try {
            // The flag is reset before the task starts so a later resume does not run it again. A
            // store failure skips the task and leaves imagePath set.
            PreferenceStore.put(PreferenceKey.SETTINGS_PREVIEW_SELECTED, Boolean.FALSE,true);
            AvatarPickTask pickTask = new AvatarPickTask(this, new AvatarPickTask.OnAvatarSelectedListener() {
                @Override
                public void onAvatarSelected(ChatImageItem image) {
                    // The picked image is shown from its local file, with the group placeholder as
                    // fallback, and tag 1 then unlocks creation.
                    groupImagePath = AppStorage.getImageDir() + "/" + image.getFileName();
                    ImageLoader.getInstance().displayImage(
                            ImageDownloader.Scheme.FILE.wrap(groupImagePath),
                            addIconView,
                            ImageOptions.getDisplayOptions(R.drawable.group_head));
                    addIconView.setTag(1);
                }
            });
            pickTask.execute(imagePath);
            imagePath = null;
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }

    private final TextWatcher nameWatcher = new TextWatcher() {

        // Remaining weighted length after the last edit, never below 0.
        private int charCount = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.d(LogUtil.getLogTag(CreateGroupActivity.this.nameWatcher.getClass()), "fliteCounts=" + charCount);
            // E.g. twelve narrow characters weigh 12, giving 11 - 12 = -1, which is stored as 0.
            charCount = getRemainingCharCount(s);
            if (charCount < 0) {
                charCount = 0;
            }
            if (hasGroupName()) {
                createButton.setEnabled(true);
            } else {
                createButton.setEnabled(false);
            }
        }
    };

    private void dismissProgress() {
        // The reference is cleared only when the dialog was showing, so a second call does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static int getRemainingCharCount(CharSequence s) {
        // The allowance is 11 weighted units: "abc" weighs 3, leaving 8. A half unit rounds up, so
        // 1.5 counts as 2 and leaves 9. Over-long text gives a negative value.
        int count = 11 - Math.round(getWeightedLength(s));
        LogUtil.i(LogUtil.getLogTag(CreateGroupActivity.class), "count " + count);
        return count;
    }

    /**
     * Each character counts 1 unless StringUtil.isWideChar reports it wide, when it counts 0.5;
     * two narrow plus two wide characters give 3.0.
     */
    public static float getWeightedLength(CharSequence cs) {
        float count = 0f;
        for (int i = 0; i < cs.length(); i++) {
            char aChar = cs.charAt(i);
            if (!StringUtil.isWideChar(aChar)) {
                count += 1;

            } else {
                count += 0.5;
            }
        }
        return count;
    }

    private boolean hasGroupName() {
        // A name of only spaces counts as empty, because it is trimmed before the length check.
        return groupNameEdit != null && groupNameEdit.getText().toString().trim().length() > 0;
    }

    private MyEcGroup buildGroup() {
        MyEcGroup group = new MyEcGroup();
        group.setName(this.groupNameEdit.getText().toString().trim());
        group.setDeclare("");
        // The creation time is the current epoch milliseconds as a string. The trimmed name is the
        // one hasGroupName has just approved.
        group.setDateCreated(String.valueOf(System.currentTimeMillis()));
        group.setScope(ECGroup.Scope.NORMAL_SENIOR);
        group.setPermission(ECGroup.Permission.NEED_AUTH);
        group.setOwner(AccountHelper.getCurrentUserName());
        group.setIsDiscuss(false);
        /** 设置群头像 **/
        group.setGroupImg(groupImagePath);

        return group;
    }
}
