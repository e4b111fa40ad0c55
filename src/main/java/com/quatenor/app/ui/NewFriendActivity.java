/*
 * Shows the incoming friend requests below a search header row and lets the user accept, inspect
 * or delete them. onCreate builds the ListView and adapter. onResume and onFriendsChanged both
 * reload the shared friends list from FriendDao and notify the adapter, which reads that field on
 * every call. Tapping the header opens a search editor, tapping a request opens
 * NewFriendInfoActivity, and long-pressing one offers deletion. A row's accept button first sends
 * a friend request, then an accept text message through the chat SDK, and then stores the contact
 * and marks the request as added.
 */
package com.quatenor.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quatenor.app.R;
import com.quatenor.app.callback.FriendRequestCallback;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.dialog.ConfirmDialog;
import com.quatenor.app.common.dialog.ListDialog;
import com.quatenor.app.common.utils.AppManager;
import com.quatenor.app.common.utils.FileUtils;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.FriendDao;
import com.quatenor.app.db.MessageSqlManager.FriendChangeListener;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.api.FriendRequestSender;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.settings.EditConfigureActivity;
import com.quatenor.app.util.ImageOptions;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends ECSuperActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, FriendChangeListener {
    private static final String TAG = "NewFriendActivity";
    private ListView listView;
    private FriendListAdapter adapter;
    /**
     * Backing list for the adapter. loadFriends replaces the whole reference instead of changing
     * it in place, so the adapter must read this field on each call and never keep its own copy.
     */
    private List<NewFriend> friends = new ArrayList<>();
    /**
     * Shared by the header click and the confirm dialog's search button. Each of them overwrites
     * it before starting an activity.
     */
    private Intent intent;

    /**
     * Set to the newest instance in onCreate so NewFriendInfoActivity can finish this screen after
     * a request is accepted. It is only assigned there.
     */
    public static NewFriendActivity instance = null;
    View emptyView;
    /**
     * Forwarded unchanged as the search_status extra when the search header is tapped.
     */
    private int searchStatus = 1;//搜索的状态

    /**
     * Consumes a touch-down when StringUtil.isFastClick reports a rapid repeat. The views then
     * never see the start of that gesture, so no row or button begins a second click. Every other
     * event passes through normally.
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
        return R.layout.activity_newfriend;
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back button is handled. It hides the keyboard before finishing.
        switch (v.getId()) {

            case R.id.btn_left:
                hideSoftKeyboard();
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed as the top bar's click listener, which is how btn_left reaches
        // onClick.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, "新的朋友", this);
        instance = this;
        // Applied before the views are built and before the first load in onResume.
        FriendDao.setFilter(1);
        initViews();
    }

    /**
     * The header must be added before setAdapter. ListView then wraps the adapter in a
     * header-aware one, so list position 0 is the search row and position 1 is friends.get(0).
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lvID);
        emptyView=findViewById(R.id.empty_conversation_tv);
        // Shown in place of the list whenever the adapter reports no rows.
        listView.setEmptyView(emptyView);
        listView.setDrawingCacheEnabled(false);
        listView.setScrollingCacheEnabled(false);
        // ListView添加头部
        adapter = new FriendListAdapter();
        LayoutInflater inflater = LayoutInflater.from(this);// 取得一个LayoutInflater
        // Inflated without a parent because ListView supplies its own layout params for header
        // views.
        View view = inflater.inflate(R.layout.search_newfriend_layout, null);// 取得"一个"自定义布局目标视图.
        listView.addHeaderView(view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new FriendItemClickListener());
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Opens a dialog built from the new_friend_list_dialog_item array. Item 0 deletes the request
     * both from FriendDao and from the in-memory list; any other item only dismisses the dialog.
     */
    private void showFriendOptions(final NewFriend friend) {

        final ListDialog listDialog = new ListDialog(NewFriendActivity.this, R.array.new_friend_list_dialog_item);
        listDialog.setOnItemClickListener(new ListDialog.ListDialogItemListener() {
            @Override
            public void onItemClick(Dialog dialog, int position) {
                switch (position) {
                    case 0:
                        //删除好友
                        FriendDao.deleteFriend(friend.getUserName());
                        // Removing the entry from the list the adapter reads makes the row
                        // disappear without a reload.
                        friends.remove(friend);
                        // If the adapter is empty and at most one entry is left, the empty view is
                        // applied again. Otherwise the adapter is notified so the remaining rows
                        // redraw.
                        if (adapter.isEmpty()&&friends.size()<=1) {
                            listView.setEmptyView(emptyView);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        listDialog.dismiss();
                        break;
                }
            }
        });
        listDialog.setTitle("操作");
        listDialog.show();
    }

    /**
     * Replaces the list with a fresh query result. The adapter sees it because getCount, getItem
     * and getView all read the field directly.
     */
    private void loadFriends() {
        friends = FriendDao.getFriends();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsChanged() {
        loadFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so this screen is recorded as current again after returning from
        // the info or search screens.
        AppManager.setCurrentPage(36);
        // Loading here rather than in onCreate picks up accepts and rejects made in
        // NewFriendInfoActivity before the user returns.
        loadFriends();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the search header, which has no NewFriend. parent.getAdapter() is the
        // header-aware wrapper, so position 3 maps to friends.get(2). Returning true consumes the
        // long press so the item click does not also fire.
        if (position != 0) {
            NewFriend friend = (NewFriend) parent.getAdapter().getItem(position);
            showFriendOptions(friend);
        }
        return true;
    }

    /**
     * Builds one row per request straight from the friends field. Item ids are just positions, so
     * they change whenever the list is reloaded or an entry is removed.
     */
    class FriendListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.e(TAG, "getCount() called with: " + friends.size() + "");
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the four row views in the row's tag so recycled rows skip findViewById.
         */
        class FriendViewHolder {
            ImageView icon;
            TextView nickName;
            TextView state;
            TextView remark;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder = null;
            final NewFriend friend = friends.get(position);
            Log.i(TAG, "getView: " + friend.getNickName() + ":::::" + position);
            // A null convertView means there is no row to recycle. Otherwise the holder in the tag
            // is reused, so every view below must be set on each call or a recycled row would keep
            // another request's text and state.
            if (convertView == null) {
                holder = new FriendViewHolder();
                convertView = LayoutInflater.from(NewFriendActivity.this).inflate(R.layout.add_friend_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.friend_iconID);
                holder.nickName = (TextView) convertView.findViewById(R.id.friend_NickNameID);
                holder.remark = (TextView) convertView.findViewById(R.id.friend_beizhu);
                holder.state = (TextView) convertView.findViewById(R.id.add_stateID);
                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }


            // Falls back to the user name when there is no nickname.
            if (!TextUtils.isEmpty(friend.getNickName())) {
                holder.nickName.setText(friend.getNickName());
            } else {
                holder.nickName.setText(friend.getUserName());
            }
            // The avatar source is chosen in order. No heading gives the gray placeholder. A
            // heading starting with http, or one that is not an existing file, loads thumbimg
            // through AvatarLoader. An existing local file is shown by ImageLoader through a file
            // scheme URI.
            if (TextUtils.isEmpty(friend.getHeading())) {
                holder.icon.setImageResource(R.drawable.icon_touxiang_persion_gray);
            } else if (friend.getHeading().startsWith("http")) {
                AvatarLoader.loadFriendAvatar(friend.getThumbimg(), holder.icon, friend);
            } else if (FileUtils.fileExists(friend.getHeading())) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(friend.getHeading()),
                        holder.icon, ImageOptions.getAvatarOptions());
                Log.i(TAG, "updateImgUri: ImageView is Showing");
            } else {
                AvatarLoader.loadFriendAvatar(friend.getThumbimg(), holder.icon, friend);
            }
            // Remarks longer than 11 characters are cut: a 15-character remark shows its first 11
            // characters plus "...". No remark shows "..." alone.
            if (!TextUtils.isEmpty(friend.getRemark())) {
                String remark;
                if (friend.getRemark().length() > 11) {
                    remark = friend.getRemark().substring(0, 11) + "...";
                } else {
                    remark = friend.getRemark();
                }
                holder.remark.setText(remark);
            } else {
                holder.remark.setText("...");
            }


            // getIsAgree 0 is a pending request and gets a red accept button. 1 shows the added
            // label, and any other value shows the rejected label.
            if (friend.getIsAgree() == 0) {
                holder.state.setText("接受");
                holder.state.setTextColor(getResources().getColor(R.color.android_bai_color));
                holder.state.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style_red));
                holder.state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog stays up until one of the callbacks below dismisses
                        // it.
                        showProgressDialog("正在添加，请稍后...");
                        final String friendUserName = friend.getUserName();

                        // The request goes first. Only onContactLoaded, which carries the contact
                        // returned for this user, continues on to the accept message.
                        FriendRequestSender.requestFriend(friendUserName, new FriendRequestCallback() {
                            @Override
                            public void onRequestRejected(String msg) {
                                dismissProgressDialog();
                                Toast.makeText(NewFriendActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onContactLoaded(String msg, final ECContacts contacts) {
                                try {

                                    // The acceptance reaches the other user as a text message
                                    // whose body is StringUtils.FRIEND_ACCEPT_PREFIX, sent through
                                    // the SDK chat manager.
                                    ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
                                    ecMessage.setTo(friendUserName);
                                    ECTextMessageBody messageBody = new ECTextMessageBody(StringUtils.FRIEND_ACCEPT_PREFIX);
                                    ecMessage.setBody(messageBody);
                                    ECChatManager chatManager = ECDevice.getECChatManager();
                                    chatManager.sendMessage(ecMessage, new ECChatManager.OnSendMessageListener() {
                                        @Override
                                        public void onSendMessageComplete(final ECError error, ECMessage ecMessage) {
                                            {
                                                dismissProgressDialog();
                                                // Any error code except SENDMSG_FAILED counts as
                                                // delivered. The contact is then upserted under the
                                                // current account.
                                                if (error.errorCode != SdkErrorCode.SENDMSG_FAILED) {
                                                    long ifId = ContactSqlManager.upsertContact(contacts, AccountHelper.getCurrentUserName());
                                                    // A positive row id means the contact was stored.
                                                    // The request is marked type 1, which the list shows
                                                    // as added, and the screen closes.
                                                    if (ifId > 0) {
                                                        FriendDao.updateType(friend.getUserName(), 1);
                                                        dismissProgressDialog();
                                                        Toast.makeText(NewFriendActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                                        NewFriendActivity.this.finish();
                                                    } else {

                                                        // When the contact was not stored, a confirm dialog
                                                        // offers either to close it or to open
                                                        // SearchFriendActivity.
                                                        ConfirmDialog dialog = ConfirmDialog.create(NewFriendActivity.this,
                                                                R.string.dialog_message, R.string.dialog_left_button, R.string.dialog_right_button,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        dialogInterface.dismiss();
                                                                    }
                                                                }, new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        intent = new Intent(NewFriendActivity.this, SearchFriendActivity.class);
                                                                        startActivity(intent);
                                                                    }
                                                                }
                                                        );
                                                        dialog.setTitle("提示");
                                                        dialog.show();
                                                    }
                                                } else {
                                                    Toast.makeText(NewFriendActivity.this, "添加失败，请重新添加！！！", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onProgress(String msgId, int total, int progress) {

                                        }
                                    });
                                } catch (Exception e) {
                                    // Any exception while building or sending the message ends
                                    // with an error toast and closes the screen.
                                    dismissProgressDialog();
                                    e.printStackTrace();
                                    Toast.makeText(NewFriendActivity.this, "添加出错，再次添加", Toast.LENGTH_SHORT).show();
                                    NewFriendActivity.this.finish();
                                }
                            }

                            @Override
                            public void onRequestFailed(String msg) {
                                // Shows the generic network error string rather than the
                                // callback's message, unlike onRequestRejected.
                                dismissProgressDialog();
                                Toast.makeText(NewFriendActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestSent(String msg) {
                            }

                        });
                    }
                });

            } else if (friend.getIsAgree() == 1) {
                // setClickable(false) below matters because this view may be recycled from a
                // pending row, where setOnClickListener made it clickable and left its accept
                // listener attached.
                holder.state.setText("已添加");
                holder.state.setTextColor(getResources().getColor(R.color.android_ciyao_text_color));
                holder.state.setBackgroundColor(getResources().getColor(R.color.transparent));
                holder.state.setClickable(false);
            } else {
                holder.state.setText("已拒绝");
                holder.state.setTextColor(getResources().getColor(R.color.android_ciyao_text_color));
                holder.state.setBackgroundColor(getResources().getColor(R.color.transparent));
                holder.state.setClickable(false);
            }
            return convertView;
        }
    }

    class FriendItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the search header. It opens EditConfigureActivity with a title, a hint
            // and searchStatus. Any other position passes the tapped request, taken through the
            // header-aware adapter, as the friend extra that NewFriendInfoActivity reads.
            if (position == 0) {
                intent = new Intent(NewFriendActivity.this, EditConfigureActivity.class);
                intent.putExtra("edit_title", "搜索新朋友");
                intent.putExtra("edit_hint", "请输入搜索内容");
                intent.putExtra("search_status", searchStatus);
                startActivity(intent);
            } else {
                Intent intent = new Intent(NewFriendActivity.this, NewFriendInfoActivity.class);
                intent.putExtra("friend", (NewFriend) parent.getAdapter().getItem(position));
                startActivity(intent);
            }
        }
    }
}
