/*
 * Shows one friend request in detail and lets the user accept or reject it. onCreate takes the
 * NewFriend from the friend extra and fills the avatar, id, nickname, remark, signature, request
 * state and level views; without that extra no view is bound. Accepting posts the friend's user
 * name and the saved token to the agree endpoint. On code 200 it turns the returned data into an
 * ECContacts and sends the accept text message. Once the message is sent, it stores the contact,
 * marks the request added, and closes both this screen and NewFriendActivity. Rejecting only marks
 * the request locally with type 2.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.FileUtils;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.view.SettingItem;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.FriendDao;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.LevelUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendInfoActivity extends ECSuperActivity implements View.OnClickListener {
    private static final String TAG = "NewFriendInfoActivity";
    private ImageView avatarView;
    private TextView nickNameText;
    private SettingItem remarkItem;
    private TextView signText;
    private LinearLayout chooseLayout;
    private TextView agreeStateText;
    private Button agreeButton;
    private Button disagreeButton;
    private NewFriend friend;
    private SharedPreferences prefs;
    private String userName;

    private TextView idText;
    private LinearLayout levelLayout;
    private ImageView levelImage;
    private TextView levelText;
    private ImageView manageImage;
    private TextView manageText;


    /**
     * Same fast-click guard as the list screen: a rapid repeat touch-down is consumed before any
     * view sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (StringUtil.isFastClick()) {
                    //重复点击事件
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                this.finish();
                break;
            // Tapping the avatar opens ImageShowerActivity with the whole request under the
            // newfriend extra.
            case R.id.friend_iconID:
                Intent intent;
                intent = new Intent(NewFriendInfoActivity.this, ImageShowerActivity.class);
                intent.putExtra("newfriend", friend);
                startActivity(intent);
                break;
            case R.id.agree_add_fragmendID:
                showProgressDialog("正在添加，请稍后...");
                final String friendUserName = friend.getUserName();
                // The token is read from the userInfo preferences on each tap and is null if it
                // was never saved.
                String userToken = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userToken", null);
                // Disabled while the request runs so one tap sends one request. Both error and
                // response enable it again, and code 200 disables it once more.
                agreeButton.setEnabled(false);

                // With no user name nothing is sent, and only the progress dialog is closed.
                if (!TextUtils.isEmpty(friendUserName)) {
                    OkHttpUtils.post().url(ApiUrls.agreeFriendsUrl())
                            .addParams("username", friendUserName)
                            .addParams("token", userToken).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgressDialog();
                            Toast.makeText(NewFriendInfoActivity.this, "网络不好请稍后再试！！！", Toast.LENGTH_SHORT).show();
                            agreeButton.setEnabled(true);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            Log.i(TAG, "onResponse: " + response);
                            agreeButton.setEnabled(true);
                            try {
                                JSONObject object = new JSONObject(response);
                                int code = object.getInt("code");
                                String message = object.getString("message");
                                // Codes 400 and 201 show the server's message, and 402 shows a
                                // fixed notice that the user was deactivated by the platform. Any
                                // other code except 200 shows nothing.
                                if (code == 400) {

                                    Toast.makeText(NewFriendInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                                } else if (code == 201) {

                                    Toast.makeText(NewFriendInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                                } else if (code == 402) {

                                    Toast.makeText(NewFriendInfoActivity.this, "该用户已被平台注销", Toast.LENGTH_SHORT).show();
                                } else if (code == 200) {
                                    agreeButton.setEnabled(false);
                                    // Code 200 carries the new contact under data, which Gson
                                    // converts into ECContacts.
                                    JSONObject data = object.getJSONObject("data");
                                    Gson gson = new Gson();
                                    final ECContacts contacts = gson.fromJson(data.toString(), ECContacts.class);


                                    // 创建一条文本消息
                                    ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
                                    // 设置消息接收者
                                    ecMessage.setTo(friend.getUserName());
                                    ECTextMessageBody messageBody = new ECTextMessageBody(StringUtils.FRIEND_ACCEPT_PREFIX);
                                    ecMessage.setBody(messageBody);
                                    ECChatManager chatManager = ECDevice.getECChatManager();
                                    chatManager.sendMessage(ecMessage, new ECChatManager.OnSendMessageListener() {
                                        @Override
                                        public void onSendMessageComplete(ECError error, ECMessage ecMessage) {
                                            // Any code except SENDMSG_FAILED counts as sent. The
                                            // contact is stored under the current account, the
                                            // request is marked type 1, and AccountHelper is told
                                            // of the new friend by friend name and nickname.
                                            if (error.errorCode != SdkErrorCode.SENDMSG_FAILED) {
                                                ContactSqlManager.upsertContact(contacts, AccountHelper.getCurrentUserName());
                                                FriendDao.updateType(friend.getUserName(), 1);
                                                AccountHelper.notifyFriendAdded(NewFriendInfoActivity.this, contacts.getFriendname(), contacts.getNickname());
                                            }
                                            // Both screens close whether or not the message went
                                            // out. NewFriendActivity.instance is finished too, so
                                            // the user does not land back on the request list.
                                            NewFriendInfoActivity.this.finish();
                                            if (NewFriendActivity.instance != null) {
                                                NewFriendActivity.instance.finish();
                                            }

                                        }

                                        @Override
                                        public void onProgress(String msgId, int total, int progress) {

                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                // JSONObject throws here when the response is not JSON or lacks
                                // code, message or, on 200, data. The button is re-enabled and no
                                // message is shown.
                                e.printStackTrace();
                                agreeButton.setEnabled(true);
                            }
                        }
                    });
                } else {
                    dismissProgressDialog();
                }

                break;
            case R.id.unAgree_add_fragmendID:
                // Rejection is stored only locally, as type 2, which both screens show as
                // rejected. No server call is made.
                FriendDao.updateType(friend.getUserName(), 2);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, "新的朋友", this);
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        userName = prefs.getString("userName", null);
        Intent intent = getIntent();
        if (intent != null) {
            // Read under the same friend key that NewFriendActivity uses. If it is missing, no
            // view is bound and the layout stays as inflated.
            friend = intent.getParcelableExtra("friend");
            if (friend != null) {
                avatarView = (ImageView) findViewById(R.id.friend_iconID);
                avatarView.setOnClickListener(this);
                nickNameText = (TextView) findViewById(R.id.friend_NickNameID);
                remarkItem = (SettingItem) findViewById(R.id.friend_remarkID);
                agreeStateText = (TextView) findViewById(R.id.friend_Agree_stateID);
                chooseLayout = (LinearLayout) findViewById(R.id.friend_chooseID);
                agreeButton = (Button) findViewById(R.id.agree_add_fragmendID);
                disagreeButton = (Button) findViewById(R.id.unAgree_add_fragmendID);
                agreeButton.setOnClickListener(this);
                disagreeButton.setOnClickListener(this);
                signText = (TextView) findViewById(R.id.concact_tv_sign);
                idText = (TextView) findViewById(R.id.tv_contact_id);
                levelLayout = (LinearLayout) findViewById(R.id.is_show_Lv);
                levelImage = (ImageView) findViewById(R.id.lvig);
                levelText = (TextView) findViewById(R.id.level_tv_head);
                manageImage = (ImageView) findViewById(R.id.manage);
                manageText = (TextView) findViewById(R.id.manage_tv);


                // url starts empty so the http test below needs no null check. An http heading is
                // loaded as given, an existing local file goes through ImageLoader with a file
                // URI, and anything else loads thumbimg.
                String url = "";
                if (TextUtils.isEmpty(friend.getHeading())) {
                    avatarView.setImageResource(R.drawable.icon_touxiang_persion_gray);
                } else {
                    url = friend.getHeading();
                }
                if (url.startsWith("http")) {
                    AvatarLoader.loadFriendAvatar(url, avatarView, friend);
                } else if (FileUtils.fileExists(friend.getHeading())) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(friend.getHeading()),
                            avatarView, ImageOptions.getAvatarOptions());
                } else {
                    AvatarLoader.loadFriendAvatar(friend.getThumbimg(), avatarView, friend);
                }


                // The id line is filled only when there is a user name, formatted by
                // StringUtils.toDisplayId.
                if (!TextUtils.isEmpty(friend.getUserName())) {
                    String formatUsername = StringUtils.toDisplayId(friend.getUserName());
                    idText.setText(formatUsername);
                }

                // The emptiness test uses the value from ContactSqlManager.blankIfNullOrZero, but
                // the raw nickname is what gets displayed. When the test finds it empty, the
                // formatted user name is shown instead.
                String nickName = ContactSqlManager.blankIfNullOrZero(friend.getNickName());
                if (!TextUtils.isEmpty(nickName)) {
                    nickNameText.setText(friend.getNickName());
                } else {
                    String formatUsername = StringUtils.toDisplayId(friend.getUserName());
                    nickNameText.setText(formatUsername);
                }
                if (!TextUtils.isEmpty(friend.getRemark())) {
                    remarkItem.setDetailText(friend.getRemark());
                }
                // 0 shows the accept and reject buttons. 1 and 2 hide them and show the outcome.
                // Any other value leaves the layout as inflated.
                if (friend.getIsAgree() == 0) {
                    chooseLayout.setVisibility(View.VISIBLE);
                    agreeStateText.setText("是否同意添加好友？");
                } else if (friend.getIsAgree() == 1) {
                    chooseLayout.setVisibility(View.GONE);
                    agreeStateText.setText("已同意");
                } else if (friend.getIsAgree() == 2) {
                    chooseLayout.setVisibility(View.GONE);
                    agreeStateText.setText("已拒绝");
                }

                String userSign = friend.getSign();
                // A signature of "0" is treated the same as no signature.
                if (TextUtils.isEmpty(userSign) || "0".equals(userSign)) {
                    signText.setText("");
                } else {
                    signText.setText(friend.getSign());
                }

                // Names starting with 39_ get the whole level row hidden. For every other name, a
                // negative level is raised to 0 before display.
                if (friend.getUserName().startsWith("39_")) {
                    levelLayout.setVisibility(View.GONE);
                } else {
                    if (friend.getLv() < 0) {
                        friend.setLv(0);
                    }
                }
                // Names starting with 38_ show the level, and their grade is raised to at least 1;
                // only grade 3 is shown, and other grades hide both manage views. For example,
                // grade 0 becomes 1 and the manage views disappear. Every other name, including
                // 39_, hides the level text and image and always shows the grade.
                if (friend.getUserName().startsWith("38_")) {
                    LevelUtils.showLevel(friend.getLv(), levelText);
                    if (friend.getGrade() < 1) {
                        friend.setGrade(1);
                    }
                    if (friend.getGrade() == 3) {
                        LevelUtils.showGrade(friend.getGrade(), manageText);
                    } else {
                        manageText.setVisibility(View.GONE);
                        manageImage.setVisibility(View.GONE);
                    }
                } else {
                    levelText.setVisibility(View.GONE);
                    levelImage.setVisibility(View.GONE);
                    LevelUtils.showGrade(friend.getGrade(), manageText);
                }
            }
        }
    }
}
