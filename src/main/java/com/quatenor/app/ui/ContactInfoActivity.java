/*
 * Shows one contact's profile. loadContact chooses the contact: it starts a fetch by the
 * "contactUserName" extra, reads the local database for that name, and falls back to the
 * parcelable "contact" extra. initViews finds the views and adapts the screen to whose profile it
 * is. bindContactInfo fills in the names, avatar, address, sign and level/grade views. onCreate
 * must run loadContact before initViews and bindContactInfo, because both dereference contact.
 * When the fetch listener delivers a contact, it replaces the current one and the screen is bound
 * again. showMore decides, through updateMoreButton, whether the top bar's right button leads to
 * ContactMoreActtivity, whose forwarded remark result returns here under request code 1.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.api.ContactFetcher;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.view.SettingItem;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.LevelUtils;

import android.app.Dialog;
import java.io.IOException;

public class ContactInfoActivity extends ECSuperActivity  implements View.OnClickListener{

    private Button sendMessageButton;
    private SettingItem tagSettingItem;
    private TextView nickNameText;
    private TextView commentText;
    private TextView idText;
    private TextView addressText;
    private ImageView photoImage;

    private ImageView rightButton;
    private ECContacts contact;
    /**
     * Desired visibility of the top bar's right button; it takes effect only when updateMoreButton
     * runs.
     */
    private boolean showMore = false;
    private Intent intent;
    private TextView signText;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public  static ContactInfoActivity instance=null;
    public static LoadingDialog loadingDialog;
    private Dialog deleteDialog;

    private ImageView levelIcon;
    private TextView levelText;
    private TextView lvValueText;
    private ImageView manageIcon;
    private TextView manageText;
    private LinearLayout levelLayout;
    private LinearLayout tagLayout;
    private RelativeLayout signLayout;
    private LinearLayout addressLayout;


    /**
     * Sets showMore to false when a "contactUserName" extra is present and to true otherwise.
     * Whatever path runs, a still-null contact is taken from the "contact" parcelable extra. An
     * IOException from fetchContact is only printed, so the database lookup and the extra fallback
     * still run.
     */
    private void loadContact() {
        intent = getIntent();
        String contactId = intent.getStringExtra("contactUserName");
        if (StringUtils.isNotEmpty(contactId)) {
            showMore = false;
            ContactFetcher contactFetcher = new ContactFetcher();
            try {
            // Every listener callback calls updateMoreButton, so the right button follows the
            // showMore value that is current at that moment.
            contactFetcher.fetchContact(contactId, new ContactFetcher.ContactFetchListener() {
                @Override
                public void onFetchStarted() {
                    updateMoreButton();

                }

                // A fetched contact replaces the current one and the screen is bound again.
                // The other callbacks only reapply showMore to the right button.
                @Override
                public void onContactsFetched(ECContacts contacts) {
                    contacts.setFriendname(contacts.getFriendname());
                    contact = contacts;

                    rightButton.setVisibility(View.VISIBLE);
                    bindContactInfo();
                    updateMoreButton();
                }

                @Override
                public void onFetchFinished() {
                    updateMoreButton();
                }
            });
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The database result overwrites contact, including any value the fetch listener has
            // already stored. A null result falls through to the extra below.
            contact = ContactSqlManager.getFriendByName(contactId);
        } else {
            showMore = true;
        }
        if (null == contact) {
            contact = intent.getParcelableExtra("contact");
        }
    }

    /**
     * Expects contact and every view to be set. getFriendname() must be non-null, because equals
     * and startsWith are called on it.
     */
    private void bindContactInfo() {

        // This one fixed friend name gets a built-in drawable and an avatar that can't be clicked,
        // instead of a loaded image.
        if (contact.getFriendname().equals("39_38fule")) {
            photoImage.setImageResource(R.drawable.system_message);
            photoImage.setClickable(false);
        } else {

            String avatar = contact.getHeadimg();
            if (TextUtils.isEmpty(avatar)) {
                photoImage.setImageResource(R.drawable.icon_touxiang_persion_gray);
            } else {

                AvatarLoader.loadContactAvatar(avatar, contact.getThumbimg(), photoImage, contact.getFriendname());

            }
        }

        // The main name is chosen in this order: the comment (unless empty or "0"), then the
        // nickname, then the friend name, else "". The nickname view is only made visible when a
        // comment wins. For example, comment "0" and nickname "Lee" put "Lee" in commentText and
        // leave nickNameText untouched.
        if (StringUtils.isNotEmpty(contact.getComment()) && !"0".equals(contact.getComment())) {
            commentText.setText(contact.getComment());
            nickNameText.setVisibility(View.VISIBLE);
            nickNameText.setText(contact.getNickname());
        } else {
            if (StringUtils.isNotEmpty(contact.getNickname())) {
                commentText.setText(contact.getNickname());
            } else {
                if (StringUtils.isNotEmpty(contact.getFriendname())) {
                    commentText.setText(contact.getFriendname());
                } else {
                    commentText.setText("");
                }

            }
        }
        // With an empty friend name, idText keeps whatever text it already had.
        if (!TextUtils.isEmpty(contact.getFriendname())) {
            idText
                    .setText(StringUtils.toDisplayId(contact.getFriendname()));
        }
        // "0" counts as no value here, for the address and the sign alike.
        if (!TextUtils.isEmpty(contact.getAddress()) && !"0".equals(contact
                .getAddress())) {
            addressText.setText(contact.getAddress());
        } else {
            addressText.setText("");
        }

        if (!TextUtils.isEmpty(contact.getSign()) && !"0".equals(contact
                .getSign())) {
            signText
                    .setText(contact.getSign());
        } else {
            signText.setText("");
        }

        // For names starting with "38_", a negative level is stored back as 0 before it is
        // displayed below. The level layout is hidden on both branches.
        if (contact.getFriendname().startsWith("38_")){
            levelLayout.setVisibility(View.GONE);
            if (contact.getLv()<0){
                contact.setLv(0);
            }
        }else{
            levelLayout.setVisibility(View.GONE);
        }




        // For "38_" names, the level is shown and the grade is raised to at least 1. The manage
        // text and icon stay only for grade 3, so "38_x" with grade 0 becomes grade 1 and its
        // manage views are hidden. Other names hide the level views and show the grade. These
        // setters change the contact object itself, so later screens receive the adjusted values.
        if (contact.getFriendname().startsWith("38_")) {
            LevelUtils.showLevel(contact.getLv(), levelText);
            if (contact.getGrade()<1){
                    contact.setGrade(1);
            }

            if (contact.getGrade()==3) {
                LevelUtils.showGrade(contact.getGrade(), manageText);
            } else {
                manageText.setVisibility(View.GONE);
                manageIcon.setVisibility(View.GONE);
            }
        } else {
            levelText.setVisibility(View.GONE);
            levelIcon.setVisibility(View.GONE);

            LevelUtils.showGrade(contact.getGrade(), manageText);
        }
    }

    /**
     * Finds the views and wires click listeners. It then picks one of four modes from contact: the
     * current user, the fixed system name, grade 2, or an ordinary friend. The first two return
     * early, so the later branches never run for them.
     */
    private void initViews() {


        photoImage = (ImageView) findViewById(R.id.img_photo);

        photoImage.setOnClickListener(this);

        signLayout = (RelativeLayout) findViewById(R.id.sign);
        signLayout.setOnClickListener(this);


        nickNameText = (TextView) findViewById(R.id.tv_contact_nick_name);
        commentText = (TextView) findViewById(R.id.tv_commentname);
        idText = (TextView) findViewById(R.id.tv_contact_id);


        addressText = (TextView) findViewById(R.id.tv_address);

        tagSettingItem = (SettingItem) findViewById(R.id.set_tag_layout_more);
        tagSettingItem.setOnClickListener(this);

        sendMessageButton = (Button) findViewById(R.id.bt_send_message);
        sendMessageButton.setOnClickListener(this);


        //签名
        signText = (TextView) findViewById(R.id.concact_tv_sign);
        //Lv
        lvValueText = (TextView) findViewById(R.id.tv_lv);


        levelLayout = (LinearLayout) findViewById(R.id.is_show_Lv);
        tagLayout = (LinearLayout) findViewById(R.id.is_show_set_tag);
        addressLayout = (LinearLayout) findViewById(R.id.is_show_tv_address);

        levelIcon = (ImageView) findViewById(R.id.lvig);
        levelText = (TextView) findViewById(R.id.level_tv);
        manageIcon = (ImageView) findViewById(R.id.manage);
        manageText = (TextView) findViewById(R.id.manage_tv);

        // On the user's own profile there is no send button, tag row or right button.
        if (contact.getFriendname().equals(AccountHelper.getCurrentUserName())){
            setTitleText("我的详情");
            sendMessageButton.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            return;


        }

        if (contact.getFriendname().equals("39_38fule")){
            setTitleText("系统通知");
            rightButton.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);

            sendMessageButton.setVisibility(View.GONE);

            signLayout.setVisibility(View.GONE);
            // For the system name, tapping the top area opens SystemmessageActivity. The avatar
            // itself was made unclickable in bindContactInfo.
            RelativeLayout  topLayout= (RelativeLayout) findViewById(R.id.top_layout);
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(ContactInfoActivity.this,SystemmessageActivity.class));
                }
            });

            return;
        }

        // For grade 2 the right button is hidden, while the send button and the sign row stay
        // visible.
        if (contact.getGrade() == 2){
            setTitleText("客服详情");
            rightButton.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);

            signLayout.setVisibility(View.VISIBLE);

        }else{
            //普通好友
            setTitleText("好友详情");
            rightButton.setVisibility(View.GONE);
            // updateMoreButton runs before showMore becomes true, so the button first reflects the
            // value loadContact chose. The true value shows only on the next updateMoreButton
            // call, for example from a fetch callback.
            updateMoreButton();
            showMore = true;
            rightButton.setOnClickListener(this);
        }
    }


    private void updateMoreButton() {
        if (showMore) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down event that StringUtil.isFastClick flags is consumed here and never reaches any
        // view, which throttles rapid taps on every control of the screen.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (StringUtil.isFastClick())
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contactdetail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and among those only request code 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1: the remark editor, started here or (its result forwarded) from
                // 资料设置. The returned name is kept and shown as the comment, with the nickname
                // beneath it.
                case 1:
                    //获取备注名字
                    String comment = data.getStringExtra("NickName");
                    contact.setComment(comment);
                    commentText.setText(comment);
                    nickNameText.setVisibility(View.VISIBLE);
                    nickNameText.setText(contact.getNickname());
                    break;
            }
        }
    }

    /**
     * The activity is the listener for the top bar buttons (registered in onCreate) as well as the
     * rows, buttons and avatar wired in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.btn_right:
                // Passes the contact under "Contact" with request code 1, so a remark edited from
                // that screen comes back through onActivityResult.
                if (contact.getFriendname() != null) {
                    Intent intent = new Intent(this, ContactMoreActtivity.class);
                    intent.putExtra("Contact", contact);
                    startActivityForResult(intent, 1);
                }

                break;
            case R.id.set_tag_layout_more: {

                Intent intent = new Intent(this, EditConfigActiviy.class);
                // A "0" comment is sent as "", so the editor starts empty.
                if(!TextUtils.isEmpty(contact.getComment()) && !"0".equals(contact.getComment())) {
                    intent.putExtra("comment_name", contact.getComment());
                }else{
                    intent.putExtra("comment_name", "");
                }
                intent.putExtra("FriendName", contact.getFriendname());
                intent.putExtra("type", EditConfigActiviy.EDIT_COMMENT);
                startActivityForResult(intent, 1);
                break;
            }

            case R.id.bt_send_message: {



                if (contact != null) {
                    // After the chat is started, RESULT_OK is set and this screen closes.
                    AccountHelper.startChat(this, contact.getFriendname(),contact.getNickname(), true);
                    setResult(RESULT_OK);
                    finish();
                }

                break;
            }
            case R.id.btn_dele:
                deleteDialog.dismiss();
                break;
            case R.id.sign:
                Intent signIntent = new Intent(this, ContactSignActivity.class);

                // Only a null or "0" sign becomes "", so an empty sign is passed through as it is.
                if (contact.getSign() != null && !"0".equals(contact.getSign())) {
                    signIntent.putExtra("contact_sign", contact.getSign());
                } else {
                    signIntent.putExtra("contact_sign", "");
                }
                startActivity(signIntent);
                break;

            case R.id.img_photo:

                // Passes the head image value and the friend name to the image viewer.
                startActivity(new Intent(this,ImageShowerActivity.class)
                        .putExtra("image",contact.getHeadimg())
                        .putExtra("ContactInfo_ID",contact.getFriendname()));

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        // Registers this as the top bar's click listener. The right button is fetched and hidden
        // before loadContact, because the fetch callbacks change its visibility.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt,R.drawable.friend_more_select, null, null, "详细资料", null, this);
        rightButton=getTopBarView().getRightButton();
        rightButton.setVisibility(View.GONE);
        // Order matters: contact must be set before initViews and bindContactInfo read it.
        loadContact();
        initViews();
        bindContactInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
