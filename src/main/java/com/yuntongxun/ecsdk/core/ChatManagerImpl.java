/*
 * sendMessage fills in the sender, session, direction and a send time, converts the message with
 * toPushJson and sends it through the AuthInfo service on the caller's thread. When a file body
 * has no remote URL, toPushJson uploads it first. The answer's code decides between SUCCESS and
 * FAILED, and on success the cloud's time and id replace the local ones. The result is posted to
 * the listener on the main thread. Each download starts its own thread and posts back the same
 * way.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.core.groupcallback.AuthInfo;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * IM messaging over the service's message side; one instance while the SDK is initialised.
 * Outgoing messages become the cloud's push JSON (the form PushMessageParser reads).
 */
class ChatManagerImpl implements ECChatManager {

    private static final String TAG = Logger.getTag(ChatManagerImpl.class);

    /**
     * Set by the first getInstance and cleared by release; while it is set, later getInstance
     * arguments are ignored.
     */
    private static ChatManagerImpl sInstance;

    private final Context context;
    private final AuthInfo service;
    private final ECSdkCoreImpl core;

    private ChatManagerImpl(Context context, AuthInfo service, ECSdkCoreImpl core) {
        this.context = context;
        this.service = service;
        this.core = core;
    }

    static synchronized ChatManagerImpl getInstance(Context context, AuthInfo service, ECSdkCoreImpl core) {
        if (sInstance == null) {
            sInstance = new ChatManagerImpl(context, service, core);
        }
        return sInstance;
    }

    void release() {
        synchronized (ChatManagerImpl.class) {
            sInstance = null;
        }
    }

    @Override
    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        message.setFrom(AccountInfo.getUserId());
        message.setSessionId(message.getTo());
        message.setDirection(ECMessage.Direction.SEND);
        // A caller-set time is kept until a successful send replaces it with the server's time.
        if (message.getMsgTime() <= 0) {
            message.setMsgTime(StringUtils.getCurrentTime());
        }
        int code;
        try {
            // The answer must be JSON with an int code; a missing field or an unreadable answer
            // lands in the JSONException branch.
            JSONObject answer = new JSONObject(service.sendMessage(toPushJson(message)));
            code = answer.getInt("code");
            if (code == 200) {
                message.setMsgTime(answer.getLong("msgDateCreated"));
                // The id joins the server time and the server id with '|', e.g. msgDateCreated
                // 1000 and msgId abc give 1000|abc. A 200 answer that lacks either field still
                // ends up FAILED through the catch.
                message.setMsgId(message.getMsgTime() + "|" + answer.getString("msgId"));
            }
        } catch (RemoteException e) {
            // A remote failure, including one during the file upload in toPushJson, is reported as
            // SENDMSG_FAILED.
            code = SdkErrorCode.SENDMSG_FAILED;
        } catch (JSONException e) {
            code = SdkErrorCode.SENDMSG_FAILED;
        }
        // Only a message without an id gets one here, so a resent message keeps the id it already
        // had.
        if (code != 200 && StringUtils.isEmpty(message.getMsgId())) {
            // A failed message still gets an id, so that it can be stored and sent again.
            message.setMsgId(StringUtils.getCurrentTime() + "|" + System.nanoTime());
        }
        message.setMsgStatus(code == 200 ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
        final ECError error = StringUtils.buildError(code);
        // The listener may be null; it is checked on the main thread when the posted runnable
        // runs.
        ECHandlerHelper.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSendMessageComplete(error, message);
                }
            }
        });
    }

    /** The message as the cloud carries it; a file is uploaded first. */
    private String toPushJson(ECMessage message) throws RemoteException, JSONException {
        JSONObject json = new JSONObject();
        json.put("msgType", toPushType(message.getType()));
        json.put("msgReceiver", message.getTo());
        // userData is Base64-encoded and sent as "" when absent.
        json.put("msgDomain", encode(message.getUserData()));
        if (message.getBody() instanceof ECTextMessageBody) {
            json.put("msgContent", encode(((ECTextMessageBody) message.getBody()).getMessage()));
        } else if (message.getBody() instanceof ECFileMessageBody) {
            ECFileMessageBody body = (ECFileMessageBody) message.getBody();
            // A missing file name is taken from the last segment of the local path, e.g.
            // dir/photo.jpg gives photo.jpg.
            if (StringUtils.isEmpty(body.getFileName()) && !StringUtils.isEmpty(body.getLocalUrl())) {
                body.setFileName(new File(body.getLocalUrl()).getName());
            }
            if (StringUtils.isEmpty(body.getRemoteUrl())) {
                // Uploads only when no remote URL is set, so resending an uploaded file skips the
                // upload; the upload blocks the calling thread.
                body.setRemoteUrl(service.uploadFile(body.getLocalUrl(), body.getFileName()));
            }
            json.put("msgFileName", body.getFileName());
            json.put("msgFileUrl", body.getRemoteUrl());
            // String.valueOf turns a null path into "null", and File.length gives 0 for a file
            // that does not exist, so the size is then "0".
            json.put("msgFileSize", String.valueOf(new File(String.valueOf(body.getLocalUrl())).length()));
        }
        return json.toString();
    }

    /** The push message's msgType of a message type (PushMessageParser's getMessageType reversed). */
    private static int toPushType(ECMessage.Type type) {
        // e.g. IMAGE gives 4 and FILE 6, while TEXT and any unlisted type fall to 1; these numbers
        // must change together with PushMessageParser.
        switch (type) {
            case VOICE:
                return 2;
            case VIDEO:
                return 3;
            case IMAGE:
                return 4;
            case LOCATION:
                return 5;
            case FILE:
                return 6;
            case RICH_TEXT:
                return 8;
            default:
                return 1;
        }
    }

    private static String encode(String text) {
        // The bytes come from the platform default charset, and NO_WRAP keeps the result on one
        // line, e.g. "hi" becomes "aGk=".
        return StringUtils.isEmpty(text) ? "" : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener) {
        // Video bodies use getThumbnailUrl; every other body is cast to ECImageMessageBody, so
        // only image or video messages may be passed.
        String url = message.getBody() instanceof ECVideoMessageBody
                ? ((ECVideoMessageBody) message.getBody()).getThumbnailUrl()
                : ((ECImageMessageBody) message.getBody()).getThumbnailFileUrl();
        download(message, url, listener);
    }

    @Override
    public void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener) {
        download(message, ((ECFileMessageBody) message.getBody()).getRemoteUrl(), listener);
    }

    /** Downloads on a worker thread; the outcome comes to the listener on the main thread. */
    private void download(final ECMessage message, final String url, final OnDownloadMessageListener listener) {
        // The body's local URL is read before the thread starts and handed to downloadFile as the
        // target path.
        final String localPath = ((ECFileMessageBody) message.getBody()).getLocalUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    code = service.downloadFile(url, localPath);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "downloadFile");
                    // A remote failure is reported as SDK_NOT_INIT rather than as a download code.
                    code = SdkErrorCode.SDK_NOT_INIT;
                }
                final ECError error = StringUtils.buildError(code);
                ECHandlerHelper.postRunnOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike in sendMessage, the listener is not null-checked here, so it must
                        // be non-null.
                        listener.onDownloadMessageComplete(error, message);
                    }
                });
            }
        }).start();
    }
}
