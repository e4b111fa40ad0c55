/*
 * Receives the remote service's callbacks and turns them into app events. A connect state updates
 * AccountInfo and the connect listener, while logout clears the user id. Message batches are split
 * into group notices and parsed messages, and request results go to CallbackDispatcher by serial
 * number. Listeners are read from the core's fields at each event, so a listener set or cleared
 * later applies from the next event on.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.core.callback.CallbackDispatcher;
import com.yuntongxun.ecsdk.core.network.IDispatcherCallback;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands what the service reports to the listeners the app set on ECSdkCoreImpl.
 */
class DispatcherCallbackImpl implements IDispatcherCallback {

    private final ECSdkCoreImpl core;

    DispatcherCallbackImpl(ECSdkCoreImpl core) {
        this.core = core;
    }

    @Override
    public void onConnectState(int code) {
        // The user id is recorded only on code 200, and only once login has stored auth
        // parameters.
        if (code == 200 && core.hasAuthParameters()) {
            AccountInfo.setUserId(core.getAuthParameters().getUserId());
        }
        // Read once into a local so that the null check and the call see the same listener.
        ECDevice.OnECDeviceConnectListener l = core.mConnectListener;
        if (l != null) {
            // Every code other than 200 maps to CONNECT_FAILED, and the code is kept in the error.
            l.onConnectState(code == 200 ? ECDevice.ECConnectState.CONNECT_SUCCESS
                    : ECDevice.ECConnectState.CONNECT_FAILED, StringUtils.buildError(code));
        }
    }

    @Override
    public void onLogout() {
        AccountInfo.setUserId(null);
        if (core.mLogoutListener != null) {
            core.mLogoutListener.onLogout();
        }
    }

    /**
     * Reads the push messages and hands them to the chat receive listener; the groups' notices
     * among them go to it one by one, the offline ones too.
     */
    @Override
    public void onReceiveMessages(List<String> messages, boolean offline) {
        OnChatReceiveListener l = core.mChatReceiveListener;
        // With no receive listener the batch is dropped without being parsed.
        if (l == null) {
            return;
        }
        List<ECMessage> received = new ArrayList<ECMessage>();
        for (String json : messages) {
            ECGroupNoticeMessage notice = toGroupNotice(json);
            if (notice != null) {
                l.OnReceiveGroupNoticeMessage(notice);
                continue;
            }
            PushMessageParser parser = new PushMessageParser();
            parser.parseFromJson(json);
            // Anything that is not a group notice, including JSON that toGroupNotice cannot read,
            // goes to PushMessageParser.
            received.add(parser.toECMessage());
        }
        if (!offline) {
            for (ECMessage msg : received) {
                l.OnReceivedMessage(msg);
            }
            return;
        }
        // The count leaves out group notices, which were already delivered one by one, e.g. 3
        // messages and 2 notices report 3.
        l.onOfflineMessageCount(received.size());
        if (!received.isEmpty()) {
            l.onReceiveOfflineMessage(received);
        }
        l.onReceiveOfflineMessageCompletion();
    }

    @Override
    public void onResult(int serialNum, int errorCode, String result) {
        CallbackDispatcher.deliver(serialNum, errorCode, result);
    }

    /** @return the group notice the JSON holds, or null for a message */
    private static ECGroupNoticeMessage toGroupNotice(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.has("groupNotice")) {
                return null;
            }
            // The notice type must match an ECGroupNoticeMessage.Type constant name exactly;
            // member and admin are null when the JSON value is null, and msgDateCreated is read
            // through StringUtils.toLong with the current time as its default.
            return new ECGroupNoticeMessage(ECGroupNoticeMessage.Type.valueOf(obj.getString("groupNotice")),
                    obj.getString("groupId"), obj.optString("groupName"), obj.isNull("member") ? null
                    : obj.getString("member"), obj.isNull("admin") ? null : obj.getString("admin"),
                    StringUtils.toLong(obj.getString("msgDateCreated"), StringUtils.getCurrentTime()));
        } catch (JSONException e) {
            return null;
        }
    }
}
