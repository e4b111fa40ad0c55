/*
 * Builds a text message to one account and hands it to the IM SDK's chat manager to send.
 */
package com.quatenor.app.api;

import com.quatenor.app.callback.ActionCallback;
import com.quatenor.app.ui.ClientManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * Sends the friend protocol's texts (StringUtils' FRIEND_*_PREFIX) as IM text messages.
 */
public class FriendNotifier {

    /** Sends the text to the account; the callback is told once the send has finished. */
    public static void sendNotice(String toAccount, String text, final ActionCallback callback) {
        ECChatManager chatManager = ClientManager.getChatManager();
        // Without a chat manager nothing is sent and the callback is not called.
        if (chatManager == null) {
            return;
        }
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setTo(toAccount);
        msg.setBody(new ECTextMessageBody(text));
        chatManager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
            @Override
            public void onSendMessageComplete(ECError error, ECMessage message) {
                // Runs whether or not error reports a failure; the callback learns only that the
                // send ended.
                callback.onComplete();
            }

            @Override
            public void onProgress(String msgId, int total, int progress) {
            }
        });
    }
}
