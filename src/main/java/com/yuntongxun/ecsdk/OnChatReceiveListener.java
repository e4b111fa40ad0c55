/*
 * Callback contract through which the SDK hands incoming IM traffic to the app;
 * DispatcherCallbackImpl is what calls the message, notice and offline methods.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * Receives IM messages and notices, on the main thread. After each login the messages that
 * arrived while the account was offline come as onOfflineMessageCount, onReceiveOfflineMessage
 * and onReceiveOfflineMessageCompletion.
 */
public interface OnChatReceiveListener {

    void OnReceivedMessage(ECMessage msg);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    /**
     * Not called when an offline batch holds no messages; the completion call still follows.
     */
    void onReceiveOfflineMessage(List<ECMessage> msgs);

    void onReceiveOfflineMessageCompletion();

    void onReceiveDeskMessage(ECMessage message);

    void onReceiveMessageNotify(ECMessageNotify notify);

    /** @return how many offline messages to take; -1 for all */
    int onGetOfflineMessage();

    /**
     * Called first for each offline batch, even with 0.
     */
    void onOfflineMessageCount(int count);

    void onServicePersonVersion(int version);

    void onSoftVersion(String url, int size);
}
