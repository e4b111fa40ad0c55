/*
 * Lists chat sessions from ConversationAdapter and reloads them with notifyContentChanged in two
 * cases: on every onResume, and whenever an AppManager.ACTION_EVENT broadcast arrives through the
 * receiver that ECSuperActivity sets up in registerBroadcastActions. A tap is routed by the
 * session's user name. Two fixed names open their own screens, and every other name starts a chat
 * through AccountHelper.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppManager;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.ui.chatting.model.ChatSessionInfo;
import com.quatenor.app.ui.group.GroupNoticeActivity;

/**
 * The chat list (ConversationAdapter): reloaded when a message arrives and each time it shows again,
 * so that a chat just read shows no unread count; a row opens the chat, the system notices or the
 * group notices.
 */
public class ConversationListActivity extends ECSuperActivity implements OnConversationChangedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ConversationAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.conversation_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, getString(R.string.conversation_list), this);
        ListView listView = (ListView) findViewById(R.id.conversation_lv);
        listView.setEmptyView(findViewById(R.id.empty_conversation_tv));
        // The second argument makes this activity the listener the adapter tells after each
        // reload.
        adapter = new ConversationAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // ECSuperActivity.onDestroy unregisters this receiver, so no unregister is needed here.
        registerBroadcastActions(new String[]{AppManager.ACTION_EVENT});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only on broadcasts, covers sessions read while another
        // screen was on top, such as a chat opened from this list.
        adapter.notifyContentChanged();
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        // Any ACTION_EVENT broadcast causes a full reload; the intent's contents are never read.
        adapter.notifyContentChanged();
    }

    /** The list is the whole screen: nothing else shows what changed. */
    @Override
    public void onConversationChanged() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatSessionInfo item = adapter.getItem(position);
        // This session is marked read before its screen opens, so its unread count is already gone
        // when the list reloads on return.
        if ("39_38fule".equals(item.getUserName())) {
            MessageSqlManager.markSessionRead(item.getUserName());
            startActivity(new Intent(this, SystemmessageActivity.class));
        } else if ("10089".equals(item.getUserName())) {
            // Nothing is marked read on this branch.
            startActivity(new Intent(this, GroupNoticeActivity.class));
        } else {
            // The display name comes from the tapped row's nickname view, not from the session.
            // The last argument is false only when the user name starts with G or g, because it is
            // upper-cased first.
            AccountHelper.startChat(this, item.getUserName(),
                    ((TextView) view.findViewById(R.id.nickname_tv)).getText().toString(),
                    !item.getUserName().toUpperCase().startsWith("G"));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back button reaches here, since onCreate gave this activity to the
        // top bar as its click listener.
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }
}
