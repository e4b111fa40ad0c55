/*
 * Shows the profile of a contact passed in the launching intent and lets the user send that
 * contact a friend request. onCreate reads the contact and calls initViews, which binds the
 * widgets and chooses which controls show depending on whether the contact is the current user.
 * onCreate then fills in the avatar, names, level, signature and grade. The avatar load records
 * the disk-cached file path so a tap can open it in ImageShowerActivity. The add button sends a
 * text message through the chat manager, with a static loading dialog shown until the send
 * callback dismisses it.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.LevelUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;

public class AddFriendActivity extends ECSuperActivity implements View.OnClickListener {
    private ClientUser currentUser = AccountHelper.getCurrentUser();
    private ImageView headImage;
    private Button addButton;
    private TextView usernameText;
    private TextView nicknameText;
    private EditText verifyEdit;
    private TextView levelText;
    private TextView levelHeadText;
    private TextView signText;
    private ImageView levelImage;
    private LinearLayout showLayout;
    private TextView manageText;
    private Button friendButton;

    private ImageView manageImage;

    private ECContacts contact;
    private Intent intent;
    private String avatarPath;
    private SharedPreferences prefs;
    private File headFile;

    public static LoadingDialog progressDialog;

    /**
     * Dismisses the shared dialog and clears the reference only while it is showing; a dialog that
     * is not showing keeps its reference.
     */
    private static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public interface ActionCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * A down event is consumed without reaching any view whenever StringUtil.isFastClick() reports
     * true, which filters rapid repeated taps across the whole screen; every other action passes
     * through unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (StringUtil.isFastClick()) {
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_addfriend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onClick handles R.id.btn_left by hiding the soft keyboard and finishing.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1,null, null, "添加新朋友",
                null, this);
        // Must be set before initViews, which compares the contact's friend name with this user's
        // id.
        currentUser = AccountHelper.getCurrentUser();
        intent = getIntent();

        // Everything below runs only when the "newfriend" extra is present; without it no view is
        // bound or filled.
        contact = (ECContacts) intent.getParcelableExtra("newfriend");
        if (contact != null) {
            initViews();

            if (contact != null && contact.getHeadimg() != null) {

                // Rounded corners of radius 10, with the gray placeholder shown both while loading
                // and on failure.
                final DisplayImageOptions.Builder builder = StringUtil.imageOptionsBuilder();
                builder
                        .showImageOnFail(R.drawable.icon_touxiang_persion_gray)
                        .showImageOnLoading(R.drawable.icon_touxiang_persion_gray)
                        .displayer(new RoundedBitmapDisplayer(10));
                ImageLoader.getInstance().displayImage(contact.getHeadimg(),
                        headImage, builder.build(), new ImageLoadingListener() {

                            // Clicking the avatar tracks whether a cached file path exists: it is
                            // turned off on start, failure and cancel, and turned on only after
                            // completion finds a file.
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                headImage.setClickable(false);

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                headImage.setClickable(false);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // Looks up the disk-cache file for the loaded URI; if the image
                                // was not written to the disk cache, headFile is null, avatarPath
                                // stays null and the avatar stays unclickable.
                                headFile = DiskCacheUtils.findInCache(imageUri,
                                        ImageLoader.getInstance().getDiskCache());
                                avatarPath = headFile == null ? null : headFile.getPath();
                                if (avatarPath != null) {

                                    headImage.setClickable(true);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                headImage.setClickable(false);

                            }

                        });

            }


            // The username field is set only for mobile-number friend names, formatted by
            // toDisplayId; other names leave the layout's text in place.
            if (StringUtils.isMobileNumber(contact.getFriendname())) {
                usernameText.setText(StringUtils.toDisplayId(contact.getFriendname()));
            }

            // Falls back to the friend name when the nickname is null or empty.
            nicknameText.setText(TextUtils.isEmpty(contact.getNickname()) ? contact.getFriendname() : contact.getNickname());

            // Negative levels are clamped to 0 on the contact itself before display.
            if (contact.getLv() < 0) {
                contact.setLv(0);
            }

            LevelUtils.showLevel(contact.getLv(), levelText);

            // A signature of "0" is treated like an empty one and shown as blank.
            if (!TextUtils.isEmpty(contact.getSign()) && !"0".equals(contact.getSign())) {
                signText.setText(contact.getSign());
            } else {
                signText.setText("");
            }

            // Names without the "38_" prefix hide the level header and image and show the grade;
            // names with it show the level in the header, clamp the grade to at least 1 and show
            // the manage badge only for grade 3. Example: grade 0 becomes 1, which is not 3, so
            // the badge is hidden.
            if (!contact.getFriendname().startsWith("38_")) {
                levelHeadText.setVisibility(View.GONE);
                levelImage.setVisibility(View.GONE);
                LevelUtils.showGrade(contact.getGrade(), manageText);
            } else {
                LevelUtils.showLevel(contact.getLv(), levelHeadText);
                if (contact.getGrade() < 1) {
                    contact.setGrade(1);
                }

                if (contact.getGrade() != 3) {
                    manageText.setVisibility(View.GONE);
                    manageImage.setVisibility(View.GONE);
                } else {
                    LevelUtils.showGrade(contact.getGrade(), manageText);
                }
            }
        }


    }

    /**
     * Binds the widgets and sets per-contact visibility; it needs contact and currentUser already
     * set, and every widget onCreate later fills is bound here.
     */
    private void initViews() {
        headImage = (ImageView) findViewById(R.id.herad_img);
        headImage.setOnClickListener(this);
        usernameText = (TextView) findViewById(R.id.tv_username);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        levelText = (TextView) findViewById(R.id.level_tv);
        signText = (TextView) findViewById(R.id.concact_tv_sign);
        verifyEdit = (EditText) findViewById(R.id.editText2);
        addButton = (Button) findViewById(R.id.bt_addfriend);
        friendButton = (Button) findViewById(R.id.is_friend);
        showLayout = (LinearLayout) findViewById(R.id.is_show_Lv);
        friendButton.setOnClickListener(this);

        // Viewing oneself hides the add button and verification field; the friend button is hidden
        // in both branches.
        if (contact.getFriendname().equals(currentUser.getUserId())) {
            setTitleText("自己");
            addButton.setVisibility(View.GONE);
            verifyEdit.setVisibility(View.GONE);
            friendButton.setVisibility(View.GONE);
        } else {
            setTitleText("添加新朋友");
            friendButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            verifyEdit.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(this);
        }

        // Friend names with the "39_" prefix hide the level row.
        if (contact.getFriendname().startsWith("39_")) {
            showLayout.setVisibility(View.GONE);
        }

        levelImage = (ImageView) findViewById(R.id.lvig);
        levelHeadText = (TextView) findViewById(R.id.level_tv_head);
        manageImage = (ImageView) findViewById(R.id.manage);
        manageText = (TextView) findViewById(R.id.manage_tv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // avatarPath is passed as it stands, including null when no cached file was found.
            case R.id.herad_img:
                Intent intent = new Intent(this, com.quatenor.app.ui.ImageShowerActivity.class);
                intent.putExtra("image", avatarPath);
                startActivity(intent);
                break;
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.bt_addfriend:

                // Kept in the static field so the send callback can dismiss it through
                // dismissProgress.
                progressDialog = new LoadingDialog(this, "正在发送添加请求，请稍等...");
                progressDialog.show();
                ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
                Log.i(TAG, "onClick: " + contact.getFriendname());
                msg.setTo(contact.getFriendname());
                // The body is the fixed request prefix; the requester's identity and the
                // verification text travel in the user data.
                ECTextMessageBody msgBody = new ECTextMessageBody(StringUtils.FRIEND_REQUEST_PREFIX);
                Log.i(TAG, "onClick: " + StringUtils.FRIEND_REQUEST_PREFIX);
                msg.setBody(msgBody);
                // A mobile-number user name is sent as is, otherwise the user id; the verification
                // text is appended with no separator, so user id "u1" with text "hi" gives "u1hi".
                if (StringUtils.isMobileNumber(currentUser.getUserName())) {
                    msg.setUserData(currentUser.getUserName() + verifyEdit.getText().toString());
                } else {
                    msg.setUserData(currentUser.getUserId() + verifyEdit.getText().toString());
                }
                ECDevice.getECChatManager().sendMessage(msg,
                        new ECChatManager.OnSendMessageListener() {
                            @Override
                            public void onSendMessageComplete(ECError error, ECMessage message) {
                                // Only SENDMSG_FAILED counts as failure and keeps the screen open;
                                // every other code shows the waiting message and finishes.
                                if (error.errorCode == SdkErrorCode.SENDMSG_FAILED) {
                                    Toast.makeText(AddFriendActivity.this, "添加失败，请重新添加！！！", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(AddFriendActivity.this, "等待对方验证", Toast.LENGTH_LONG)
                                            .show();
                                    AddFriendActivity.this.finish();
                                }
                                // Runs after either outcome; on success the activity has already
                                // been asked to finish.
                                dismissProgress();
                            }

                            @Override
                            public void onProgress(String messageId,
                                                   int total, int progress) {
                            }
                        });
                break;
            // Opens a chat with the contact and closes this screen.
            case R.id.is_friend:
                if(null != contact){
                    AccountHelper.startChat(this,contact.getFriendname(), contact.getNickname(), true);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
