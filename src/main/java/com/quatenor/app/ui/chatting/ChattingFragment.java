package com.quatenor.app.ui.chatting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.db.GroupNotifier;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

/**
 * A session's messages, oldest first, and a field to send text through IMChattingHelper. While
 * it shows, the session is the open chat (no notifications for it) and is kept read.
 */
public class ChattingFragment extends Fragment implements IMChattingHelper.MessageCallback {

    /** Whether images are sent as burn-after-reading. */
    public static boolean fireMessageEnabled;

    private String sessionId;
    private ArrayAdapter<String> adapter;
    private EditText contentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sessionId = getArguments().getString(ChattingActivity.EXTRA_SESSION_ID);
        View view = inflater.inflate(R.layout.chatting_fragment, container, false);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.chatting_item, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.chatting_history_lv)).setAdapter(adapter);
        contentEdit = (EditText) view.findViewById(R.id.chatting_content_et);
        view.findViewById(R.id.chatting_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        return view;
    }

    private void sendText() {
        String text = contentEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setTo(sessionId);
        msg.setBody(new ECTextMessageBody(text));
        IMChattingHelper.sendMessage(msg);
        contentEdit.setText("");
        refreshMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        IMChattingHelper.setCallback(this);
        openChat(sessionId);
        refreshMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        IMChattingHelper.setCallback(null);
        openChat("");
    }

    /** Stores the open chat's session, for which no notification is shown. */
    private static void openChat(String sessionId) {
        try {
            PreferenceStore.put(PreferenceKey.SETTING_CHATTING_CONTACTID, sessionId, true);
        } catch (InvalidClassException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the session's stored messages and marks the session read. */
    public void refreshMessages() {
        List<String> rows = new ArrayList<String>();
        String[] typeNames = getResources().getStringArray(R.array.message_type_names);
        for (ECMessage msg : GroupNotifier.getMessages(sessionId)) {
            String text = msg.getType() == ECMessage.Type.TXT
                    ? ((ECTextMessageBody) msg.getBody()).getMessage() : typeNames[msg.getType().ordinal()];
            if (msg.getDirection() == ECMessage.Direction.SEND) {
                text = getString(msg.getMsgStatus() == ECMessage.MessageStatus.FAILED
                        ? R.string.chatting_sent_failed : R.string.chatting_sent, text);
            }
            rows.add(text);
        }
        adapter.clear();
        adapter.addAll(rows);
        GroupNotifier.markSessionRead(sessionId);
    }

    @Override
    public void onMessageUpdated(ECError error, ECMessage msg) {
        refreshMessages();
    }

    @Override
    public void onMessagesReceived(String sessionId, List<ECMessage> msgs) {
        if (sessionId.equals(this.sessionId)) {
            refreshMessages();
        }
    }
}
