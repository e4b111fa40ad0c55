/*
 * Offers further actions for one contact, which the details screen passes as the "Contact" parcel.
 * Remark editing opens EditConfigActiviy with its result forwarded to the caller. Deleting the
 * friend asks for confirmation, shows a static loading dialog while FriendManager.deleteFriend
 * runs, and closes that dialog in each of its three callbacks. loadContact must run in onCreate
 * before any click, because the handlers read contact and friendName.
 */
package com.quatenor.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quatenor.app.R;
import com.quatenor.app.manager.FriendManager;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.dialog.ConfirmDialog;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.view.SettingItem;
import com.quatenor.app.ui.contact.ECContacts;

public class ContactMoreActtivity extends ECSuperActivity implements View.OnClickListener{

    private SettingItem tagSettingItem;
    private Button deleteFriendButton;

    private ECContacts contact;

    private Intent intent;

    /**
     * Static, so the anonymous callbacks reach it through the static dismissLoading.
     */
    private static LoadingDialog loadingDialog;

    private String friendName;



    private void initViews() {
        tagSettingItem = (SettingItem) findViewById(R.id.more_set_tag_layout_more);
        tagSettingItem.setOnClickListener(this);

        deleteFriendButton = (Button) findViewById(R.id.more_bt_dele_friend);
        deleteFriendButton.setOnClickListener(this);
    }



    /**
     * Dismisses and clears the dialog only while it is showing. A dialog that isn't showing keeps
     * its reference.
     */
    private static void dismissLoading(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Requires the "Contact" extra. When its friend name is empty, friendName stays null and is
     * later passed as null to deleteFriend.
     */
    private void loadContact() {
        intent = getIntent();
        contact = intent.getParcelableExtra("Contact");
        if(!StringUtils.isNotEmpty(contact.getFriendname())){
            return;
        }
        friendName = contact.getFriendname();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_contactmore;
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG,"onClick: "+v.getId());
        switch(v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.more_set_tag_layout_more:
                Intent intent = new Intent(this, EditConfigActiviy.class);
                // Unlike the detail screen, a "0" comment is passed through as is. The editor's
                // result goes on to the details screen that started this one.
                if(!TextUtils.isEmpty(contact.getComment())) {
                    intent.putExtra("comment_name", contact.getComment());
                }else{
                    intent.putExtra("comment_name", "");
                }
                intent.putExtra("FriendName", contact.getFriendname());
                intent.putExtra("type", EditConfigActiviy.EDIT_COMMENT);
                // The forward flag must be combined with startActivity and not
                // startActivityForResult, because Android rejects a forwarded result when a result
                // is also requested.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                break;

            case R.id.more_bt_dele_friend:
                //对话框
                ConfirmDialog dialog = ConfirmDialog.create(this, R.string.delete_friend, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new loading dialog is created each time the deletion is confirmed,
                        // replacing the static reference.
                        loadingDialog = new LoadingDialog(ContactMoreActtivity.this, "正在删除好友，请稍等...");
                        loadingDialog.show();

                        FriendManager.deleteFriend(friendName, ContactMoreActtivity.this, new FriendManager.FriendCallback() {
                            @Override
                            public void onSuccess() {
                                // Success, failure and error all just close the loading dialog.
                                // This screen stays open in every case.
                                dismissLoading();

                            }

                            @Override
                            public void onFailure() {
                                dismissLoading();
                            }

                            @Override
                            public void onError() {
                                dismissLoading();
                            }
                        });

                    }
                });
                dialog.setTitle("删除好友");
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this as the listener, so the back button is handled in onClick.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt,null, "资料设置", this);
        loadContact();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
