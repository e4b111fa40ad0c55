/*
 * Shows one session's messages as text rows and sends new text or image messages through
 * IMChattingHelper. onResume registers this fragment as the helper's MessageCallback, stores the
 * session as the open chat and reloads the list; onPause undoes both, so callbacks and the
 * open-chat setting follow visibility. Every change (send, resend, received or updated message)
 * goes through refreshMessages, which rereads the database and replaces the adapter's rows,
 * keeping messages and rows aligned by index.
 */
package com.quatenor.app.ui.chatting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.ui.chatting.model.ChatImageItem;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

/**
 * A session's messages, oldest first, and a field to send text, or a picked image, through
 * IMChattingHelper; tapping a message that failed sends it again. While it shows, the session is
 * the open chat (no notifications for it) and is kept read.
 */
public class ChattingFragment extends Fragment implements IMChattingHelper.MessageCallback {

    /** Whether images are sent as burn-after-reading. */
    public static boolean fireMessageEnabled;

    private String sessionId;
    private ArrayAdapter<String> adapter;
    private EditText contentEdit;
    /** The messages the rows show */
    private List<ECMessage> messages = new ArrayList<ECMessage>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sessionId = getArguments().getString(ChattingActivity.EXTRA_SESSION_ID);
        View view = inflater.inflate(R.layout.chatting_fragment, container, false);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.chatting_item, new ArrayList<String>());
        ListView history = (ListView) view.findViewById(R.id.chatting_history_lv);
        history.setAdapter(adapter);
        history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Only a message in FAILED state reacts to a tap; tapping any other row does
                // nothing.
                if (messages.get(position).getMsgStatus() == ECMessage.MessageStatus.FAILED) {
                    IMChattingHelper.resendMessage(messages.get(position));
                    refreshMessages();
                }
            }
        });
        view.findViewById(R.id.chatting_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
            }
        });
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
        // Whitespace-only input is not sent, but non-empty text is sent untrimmed.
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

    /** Sends the picked image, kept in the chat's picture folder with its thumbnail. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a path that cannot be resolved, or options with no width (the file did
        // not decode as an image) all return without sending anything.
        String path = resultCode == Activity.RESULT_OK
                ? StringUtil.getPathFromIntent(getActivity(), data, AppCredentials.picDir) : null;
        BitmapFactory.Options options = path == null ? null : StringUtil.getImageOptions(path);
        if (options == null || options.outWidth <= 0) {
            return;
        }
        String fileName = new File(path).getName();
        // Sample size aims at about 200 px on the longer side: a 1600×1200 picture gives 1600/200
        // = 8, decoded near 200×150; a picture under 400 px gives 1 and decodes at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
        // Turning bounds-only decoding off makes the next decodeFile return pixels rather than
        // just sizes.
        options.inJustDecodeBounds = false;
        StringUtil.saveBitmap(new File(AppCredentials.thumbnailDir(), fileName).getPath(),
                BitmapFactory.decodeFile(path, options));
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
        msg.setTo(sessionId);
        ECImageMessageBody body = new ECImageMessageBody();
        body.setLocalUrl(path);
        msg.setBody(body);
        // The item has no message id yet and uses one file name for both picture and thumbnail,
        // matching the thumbnail saved in thumbnailDir above.
        IMChattingHelper.sendImageMessage(new ChatImageItem(null, fileName, fileName), msg);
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
        // An empty session id clears the open chat, so this session is treated normally again once
        // the fragment is hidden.
        openChat("");
    }

    /** Stores the open chat's session, for which no notification is shown. */
    private static void openChat(String sessionId) {
        try {
            PreferenceStore.put(PreferenceKey.SETTING_CHATTING_CONTACTID, sessionId, true);
        } catch (InvalidClassException e) {
            // A failed preference write becomes an unchecked exception, so callers of openChat
            // need no handling.
            throw new IllegalStateException(e);
        }
    }

    /** Shows the session's stored messages and marks the session read. */
    public void refreshMessages() {
        List<String> rows = new ArrayList<String>();
        String[] typeNames = getResources().getStringArray(R.array.message_type_names);
        messages = MessageSqlManager.getMessages(sessionId);
        for (ECMessage msg : messages) {
            // Text messages show their body; other types show the entry at their enum ordinal in
            // message_type_names, so that array must follow ECMessage.Type's order.
            String text = msg.getType() == ECMessage.Type.TXT
                    ? ((ECTextMessageBody) msg.getBody()).getMessage() : typeNames[msg.getType().ordinal()];
            // Only sent messages get the sent or failed wording; received ones show the bare text.
            if (msg.getDirection() == ECMessage.Direction.SEND) {
                text = getString(msg.getMsgStatus() == ECMessage.MessageStatus.FAILED
                        ? R.string.chatting_sent_failed : R.string.chatting_sent, text);
            }
            rows.add(text);
        }
        adapter.clear();
        adapter.addAll(rows);
        // Marking read on every refresh keeps the session's unread count at zero while it is
        // shown, including after incoming messages.
        MessageSqlManager.markSessionRead(sessionId);
    }

    @Override
    public void onMessageUpdated(ECError error, ECMessage msg) {
        refreshMessages();
    }

    @Override
    public void onMessagesReceived(String sessionId, List<ECMessage> msgs) {
        // Messages for other sessions arrive through the same callback and are ignored here.
        if (sessionId.equals(this.sessionId)) {
            refreshMessages();
        }
    }
}
