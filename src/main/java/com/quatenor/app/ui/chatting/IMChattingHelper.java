/*
 * Sends chat messages through the SDK chat manager and handles the SDK's receive, offline-sync and
 * download callbacks as one lazily created singleton. Incoming messages are sorted by kind. Media
 * get a local path and a DownloadTask in the static downloadTasks map keyed by msgId, and then an
 * SDK download starts. The download completion callback either applies the file to the stored row
 * or retries. Text messages are split into system notices, friend request and accept handshakes,
 * messages from non-friends, and ordinary messages that are saved. The single MessageCallback
 * hears about saved and updated messages, and the offline flags collect state across one batch
 * until the completion callback resets them.
 */
package com.quatenor.app.ui.chatting;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.quatenor.app.ECApplication;
import com.quatenor.app.api.ContactFetcher;
import com.quatenor.app.api.ContactGroupFetcher;
import com.quatenor.app.api.FriendNotifier;
import com.quatenor.app.api.FriendRequestSender;
import com.quatenor.app.api.FriendSearchApi;
import com.quatenor.app.callback.ActionCallback;
import com.quatenor.app.callback.FriendRequestCallback;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.AppManager;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.db.ChatImageDao;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupNoticeDao;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.db.SystemNoticeDao;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.CustomSystemNotice;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.SystemmessageActivity;
import com.quatenor.app.ui.chatting.model.ChatImageItem;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.group.GroupNoticeHelper;
import com.quatenor.app.ui.group.GroupNoticeItem;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageDeleteNotify;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * IM聊天助手 - 统一管理即时通讯相关功能
 *
 * 主要功能:
 * - 消息发送与接收处理
 * - 聊天消息的保存
 * - 联系人关系验证和好友请求
 * - 文件下载和缩略图管理
 * - 消息通知和提醒
 * - 离线消息同步
 */
public class IMChattingHelper implements OnChatReceiveListener, ECChatManager.OnDownloadMessageListener {

    // 单例实例
    private static IMChattingHelper instance;

    // 公共常量
    public static final String GROUP_SUFFIX = "@priategroup.com";
    /**
     * Broadcast by onReceiveOfflineMessageCompletion once a batch that delivered at least one
     * message has finished.
     */
    public static final String SYNC_MESSAGE_ACTION = "com.yuntongxun.ecdemo_sync_message";  // 消息同步广播

    // 日志TAG
    private static final String TAG = "ECSDK_Demo.IMChattingHelper";

    // 核心组件
    private ECChatManager chatManager;  // SDK聊天管理器
    /**
     * One listener instance is shared by sendImageMessage, sendMessage and resendMessage.
     * release() drops it, and the next getInstance() call builds a new one with the new helper.
     */
    private SendMessageListener sendListener;  // 发送消息回调

    // 下载任务管理
    private static HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();

    // 消息回调处理器
    private MessageCallback callback;

    // 同步状态标志
    private boolean hasOfflineMessages = false;  // 是否有离线消息
    /**
     * Set by onOfflineMessageCount and read only when the batch completes. Nothing here resets it,
     * so it keeps the last count the SDK reported.
     */
    private int offlineMessageCount = 0;  // 离线消息总数
    /**
     * Assigned for every message in a batch before any filtering, so it can be a message that was
     * skipped. The completion callback uses it as the single message to notify about and then
     * clears it.
     */
    private ECMessage lastOfflineMessage = null;  // 最后一条离线消息
    /**
     * Read through isSyncing(). The completion callback clears it together with the offline flag.
     */
    private boolean syncing = false;  // 是否正在同步

    /**
     * 下载任务内部类
     * 用于管理消息文件的下载请求
     */
    public class DownloadTask {
        /**
         * The same object is resubmitted by retryDownload, and applyDownloadedMessage hands it to
         * onMessagesReceived once the download has been applied.
         */
        ECMessage message;  // 待下载的消息
        /**
         * Copied from the showNotice argument of the processing method that created the task.
         * applyDownloadedMessage reads it after removing the task to decide whether to post a
         * notification. Tasks from downloadAllThumbnails always carry false.
         */
        boolean showNotice = false;  // 下载完成后是否显示通知
        /**
         * Picks downloadThumbnailMessage over downloadMediaMessage, both on the first submission
         * and on every retry.
         */
        boolean thumbnail = false;  // 是否为缩略图下载
        /**
         * Counts the initial download as 1; see retriesUsedUp for how this caps attempts at three.
         */
        private int retryCount = 1;  // 下载次数（最多3次）

        /**
         * 构造下载任务
         * @param showNotice 是否显示通知
         * @param thumbnail 是否为缩略图
         * @param message 待下载的消息
         */
        public DownloadTask(boolean showNotice, boolean thumbnail, ECMessage message) {
            super();
            this.showNotice = showNotice;
            this.message = message;
            this.thumbnail = thumbnail;
        }

        /**
         * 增加重试计数
         */
        public void incrementRetry() {
            retryCount += 1;
        }

        /**
         * 检查重试次数是否已用尽
         * @return 次数达到3次返回true
         */
        public boolean retriesUsedUp() {
            // Trace from a start of 1. The first failure sees 1, the count becomes 2 and a retry
            // runs. The second failure sees 2, the count becomes 3 and a retry runs. The third
            // failure sees 3 and stops, so there are three attempts in all.
            if (retryCount >= 3) {
                return true;
            }
            return false;
        }
    }

    /**
     * 消息发送监听器
     * 处理消息发送的进度和完成回调
     */
    private class SendMessageListener implements ECChatManager.OnSendMessageListener {
        /**
         * 消息发送进度回调
         * @param msgId 消息ID
         * @param total 总大小
         * @param progress 当前进度
         */
        @Override
        public void onProgress(String msgId, int total, int progress) {
            // Upload progress is only logged. No UI callback is made for it.
            LogUtil.i(TAG, "[IMChattingHelper - onProgress] msgId：" + msgId + " ,total：" + total + " ,progress:" + progress);
        }

        /**
         * 消息发送完成回调
         * 更新消息状态、播放提示音效
         * @param ecError 错误信息
         * @param ecMessage 发送的消息对象
         */
        @Override
        public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {
            // A null message ends the callback before any row is updated, so an error delivered
            // with it reaches neither the database nor the UI.
            if (ecMessage == null) {
                return;
            }
            // 播放语音消息发送提示音
            if (ecMessage.getType() == ECMessage.Type.VOICE) {
                try {
                    // A failure to play the sound is printed and does not stop the status update
                    // below.
                    StringUtil.playAsset(AccountHelper.getContext(), "sound/voice_message_sent.mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The final status is stored as the MessageStatus ordinal keyed by msgId, for a
            // successful or a failed send alike. The session is then marked read.
            MessageSqlManager.updateMessageStatus(ecMessage.getMsgId(), ecMessage.getMsgStatus().ordinal());
            MessageSqlManager.markSessionRead(ecMessage.getSessionId());
            // 通知UI更新消息状态
            if (IMChattingHelper.this.callback != null) {
                // The UI gets both the error and the message, so a listener can tell a failed send
                // from a delivered one.
                IMChattingHelper.this.callback.onMessageUpdated(ecError, ecMessage);
            }
        }
    }

    /**
     * 私有构造函数 - 单例模式
     * 初始化聊天管理器和消息监听器
     */
    private IMChattingHelper() {
        // servicePersonVersion stays 0 until the SDK calls onServicePersonVersion. The chat
        // manager is captured once here, and only sendMessage fetches it again.
        this.servicePersonVersion = 0;
        this.chatManager = ClientManager.getChatManager();
        this.sendListener = new SendMessageListener();
    }

    /**
     * 发送图片消息
     * 处理图片类型的特殊消息，包括缓存管理和数据库保存
     * @param chatImageItem 图片消息数据
     * @param ecMessage 消息体
     * @return 数据库保存ID，失败返回-1
     */
    public static long sendImageMessage(ChatImageItem chatImageItem, ECMessage ecMessage) {
        // 发送消息
        ECChatManager chatManager = getInstance().chatManager;
        // With no chat manager this returns -1 and saves nothing. sendMessage instead stores the
        // message as FAILED.
        if (chatManager == null) {
            return -1;
        }

        // The marker is set before sending, either when the global fire flag is on or when the
        // stored row for this msgId is already a fire message.
        if(ChattingFragment.fireMessageEnabled || MessageSqlManager.isFireMessage(ecMessage.getMsgId())) {
            ecMessage.setUserData("fireMessage");
        }

        chatManager.sendMessage(ecMessage, getInstance().sendListener);

        // The msgId is read only after sendMessage. An empty id ends with -1, and neither the
        // message row nor the image row is written.
        if(TextUtils.isEmpty(ecMessage.getMsgId())) {
            return -1;
        }
        // Linking the image item to the msgId lets resendMessage find it later with findByMsgId.
        chatImageItem.setMsgId(ecMessage.getMsgId());

        // 解析图片元数据
        File file = new File(AppCredentials.picDir, chatImageItem.getFileName());
        String filePath = file.getAbsolutePath();
        BitmapFactory.Options option = StringUtil.getImageOptions(filePath);

        // 设置图片附加信息
        ecMessage.setUserData("outWidth://" +
                option.outWidth + ","
                + "outHeight://" + option.outHeight + ","
                + "THUMBNAIL://" + ecMessage.getMsgId() +  "," + "PICGIF://" + chatImageItem.picGif);

        // 保存消息记录
        long id = MessageSqlManager.saveMessage(ecMessage, ECMessage.Direction.SEND.ordinal());
        // On success the caller gets the ChatImageDao row id rather than the message row id. A
        // failed message save returns -1 before the image row is written.
        if(id != -1) {
            // 保存图片元数据到图库数据库
            id = ChatImageDao.getInstance().insertImage(chatImageItem);
            return id;
        }
        return -1;
    }

    /**
     * 发送普通消息 - 处理各种文件类型消息的发送
     * 支持图片、语音、视频、文件等多种消息类型
     * @param message 消息体对象
     * @return 数据库保存ID
     */
    public static long sendMessage(ECMessage message) {
        // Fetching the manager again on each send picks up whatever ClientManager holds now.
        // sendImageMessage and resendMessage use the stored one.
        getInstance().refreshChatManager();
        ECChatManager chatManager = getInstance().chatManager;
        // The message is saved whether or not a chat manager exists. Without one it is marked
        // FAILED first, so the stored row records that it never went out.
        if (chatManager != null) {
            // 读取显示名称设置（结果未使用）
            PreferenceStore.getPreferences()
                    .getBoolean(PreferenceKey.SETTINGS_SHOW_CHATTING_NAME.getKey(), false);

            // 设置消息时间戳
            message.setMsgTime(System.currentTimeMillis());

            // The timestamp is set before the hand-off, so the SDK and the saved row carry the
            // same send time.
            chatManager.sendMessage(message, getInstance().sendListener);

            // 处理文件消息的用户数据
            if (message.getType() == ECMessage.Type.FILE && message.getBody() instanceof ECFileMessageBody) {
                // The user data is written after sending, so it only shapes the saved row, for
                // example "fileName=report.pdf".
                ECFileMessageBody fileBody = (ECFileMessageBody) message.getBody();
                message.setUserData("fileName=" + fileBody.getFileName());
            }
        } else {
            // ChatManager为空，标记消息为失败
            message.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }

        // 保存消息到本地数据库
        return MessageSqlManager.saveMessage(message, ECMessage.Direction.SEND.ordinal());
    }

    /**
     * 获取IMChattingHelper单例实例
     * @return IMChattingHelper实例
     */
    public static IMChattingHelper getInstance() {
        // Created on first use. release() nulls the field, so the next call builds a fresh helper
        // with a newly fetched chat manager and no callback.
        if (instance == null) {
            instance = new IMChattingHelper();
        }
        return instance;
    }

    /**
     * 设置消息回调监听器
     * @param callback MessageCallback实例
     */
    public static void setCallback(MessageCallback callback) {
        // Only one callback is held. Setting a new one replaces the old one, and null turns off
        // all UI notifications from this helper.
        getInstance().callback = callback;
    }

    /**
     * 重试下载任务
     * 最多允许下载3次
     * @param downloadTask 下载任务
     */
    private void retryDownload(DownloadTask downloadTask) {
        // A task without a message cannot be resubmitted, because its msgId is the map key.
        if (downloadTask == null || downloadTask.message == null) {
            return;
        }
        // retriesUsedUp() true means the limit is reached; the task is not re-registered, so later
        // lookups for this msgId find nothing.
        if (downloadTask.retriesUsedUp()) {
            return;
        }
        // The count is raised before resubmitting, so after this it equals the number of attempts
        // made so far.
        downloadTask.incrementRetry();
        // Without a chat manager no download starts, but the task is still put back in the map
        // below.
        if (chatManager != null) {
            // 根据缩略图标志选择下载方式
            if (downloadTask.thumbnail) {
                chatManager.downloadThumbnailMessage(downloadTask.message, this);
            } else {
                chatManager.downloadMediaMessage(downloadTask.message, this);
            }
        }
        // The task goes back under its msgId because onDownloadMessageComplete removed it before
        // calling here, and the next completion looks it up again.
        downloadTasks.put(downloadTask.message.getMsgId(), downloadTask);
    }

    /**
     * 处理接收到的消息 - 核心消息处理逻辑
     * 包括多媒体下载、好友验证、非好友消息处理等
     */
    private void processReceivedMessage(ECMessage msg, boolean showNotice) {
        // This lock on the helper is shared with processOfflineMessage and applyDownloadedMessage,
        // so live messages, offline messages and download results are handled one at a time.
        synchronized (this) {
            String sender = msg.getForm();  // 消息发送者

            // 处理多媒体消息
            if (msg.isMultimediaBody()) {
                // 非群聊且发送者不是好友时，只发送通知，不处理消息
                if (!msg.getSessionId().toLowerCase().startsWith("g")
                        && ContactSqlManager.contactExists(sender) != 1) {
                    // A one-to-one media message from a sender whose contactExists result is not 1
                    // is answered with a notice carrying FRIEND_NOTICE_PREFIX. It is then dropped
                    // with no save, download, UI callback or notification. Session "g55" or "G55"
                    // counts as a group, because it is lowercased before the test.
                    FriendNotifier.sendNotice(msg.getForm(), StringUtils.FRIEND_NOTICE_PREFIX, new ActionCallback() {

                        @Override
                        public void onComplete() {

                        }
                    });
                    return;
                }

                // 过滤呼叫消息
                if (msg.getType() != ECMessage.Type.CALL) {

                    // Call messages skip this block and are logged in its else branch. For the
                    // rest the body is treated as a file body.
                    ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
                    // The target directories are created before any local path under them is
                    // built.
                    AppCredentials.ensureDirs();

                    // With no remote URL no local path is set and no download starts, but the
                    // message is still saved below.
                    if (!TextUtils.isEmpty(body.getRemoteUrl())) {
                        // 处理文件下载
                        String extension = StringUtil.getFileExtension(body.getRemoteUrl());
                        String localPath = null;

                        boolean thumbnail = false;
                        // 语音消息下载处理
                        if (msg.getType() == ECMessage.Type.VOICE) {
                            // Voice files get a name encoded from the current millisecond time
                            // plus ".amr" in voiceDir, so two voice messages in the same
                            // millisecond share a path.
                            localPath = new File(AppCredentials.voiceDir(),
                                    StringUtil.encodeName(String.valueOf(System.currentTimeMillis())) + ".amr")
                                    .getAbsolutePath();
                            body.setLocalUrl(localPath);
                        }
                        // 图片消息下载处理
                        else if (msg.getType() == ECMessage.Type.IMAGE) {
                            ECImageMessageBody iBody = (ECImageMessageBody) body;
                            // A thumbnail download is chosen only when the body has a thumbnail
                            // URL. The file name is then encoded from that URL, and otherwise from
                            // the full remote URL.
                            thumbnail = !TextUtils.isEmpty(iBody.getThumbnailFileUrl());
                            String name = StringUtil.encodeName((thumbnail ? iBody.getThumbnailFileUrl() : iBody.getRemoteUrl()));
                            // The extension always comes from the remote URL, even when the name
                            // comes from the thumbnail URL.
                            String loader = name + "." + extension;
                            localPath = new File(AppCredentials.thumbnailDir(),
                                    loader).getAbsolutePath();
                            iBody.setLocalUrl(localPath);
                        }
                        // 视频消息下载处理
                        else if (msg.getBody() instanceof ECVideoMessageBody) {
                            ECVideoMessageBody videoBody = (ECVideoMessageBody) body;
                            thumbnail = !TextUtils.isEmpty(videoBody.getThumbnailUrl());
                            // The video file name loses any directory part and gains a suffix, so
                            // "clips/trip.mp4" becomes "trip.mp4_thum.png" in fileDir. That path
                            // is set even when no thumbnail URL exists and the full file is
                            // downloaded.
                            StringBuilder builder = new StringBuilder(new File(videoBody.getFileName()).getName());
                            builder.append("_thum.png");
                            localPath = new File(AppCredentials.fileDir(),
                                    builder.toString()).getAbsolutePath();
                            body.setLocalUrl(localPath);
                        }
                        // 普通文件下载处理
                        else {
                            // Other files get a millisecond-based encoded name plus the remote
                            // URL's extension in fileDir.
                            localPath = new File(AppCredentials.fileDir(),
                                    StringUtil.encodeName(String.valueOf(System.currentTimeMillis())) + "." + extension)
                                    .getAbsolutePath();
                            body.setLocalUrl(localPath);
                        }

                        // 创建下载任务并执行下载
                        if (downloadTasks != null) {
                            // The task is registered before the download starts so the completion
                            // callback can find it. A second message with the same msgId replaces
                            // the earlier task.
                            downloadTasks.put(msg.getMsgId(), new DownloadTask(showNotice, thumbnail, msg));
                        }
                        if (chatManager != null) {
                            if (thumbnail) {
                                // 下载缩略图
                                chatManager.downloadThumbnailMessage(msg, this);
                            } else {
                                // 下载完整文件
                                chatManager.downloadMediaMessage(msg, this);
                            }
                        }

                        // 设置文件名和用户数据
                        if (TextUtils.isEmpty(body.getFileName()) && !TextUtils.isEmpty(body.getRemoteUrl())) {
                            // A missing file name is derived from the remote URL before it goes
                            // into the user data.
                            body.setFileName(AppCredentials.fileNameFromUrl(body.getRemoteUrl()));
                        }
                        if (msg.getType() == ECMessage.Type.IMAGE && msg.getDirection() == ECMessage.Direction.RECEIVE) {
                            // Received images keep their incoming user data unchanged. All other
                            // media get "fileName=<name>".
                            msg.setUserData(msg.getUserData());
                        } else {
                            msg.setUserData("fileName=" + body.getFileName());
                        }
                    }

                    // 保存消息到数据库，成功后等下载完成再通知
                    long id = MessageSqlManager.saveMessage(msg, msg.getDirection().ordinal());
                    // A positive row id ends processing here with no UI callback or notification.
                    // Both come later from applyDownloadedMessage when the download finishes,
                    // using the task's showNotice.
                    if (id > 0) {
                        return;
                    }
                } else {
                    // Call messages are logged and then continue into the second block below.
                    LogUtil.e(TAG, "ECMessage fileUrl: null");
                }

                // 保存失败或呼叫消息时再次处理下载并保存
                ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
                // Reached when the first save returned 0 or less, or for a call message. The path
                // setup runs again, a new task replaces the earlier one under the same msgId,
                // another download starts and the message is saved again.
                AppCredentials.ensureDirs();

                if (!TextUtils.isEmpty(body.getRemoteUrl())) {
                    String extension = StringUtil.getFileExtension(body.getRemoteUrl());
                    String localPath = null;

                    boolean thumbnail = false;
                    if (msg.getType() == ECMessage.Type.VOICE) {
                        localPath = new File(AppCredentials.voiceDir(),
                                StringUtil.encodeName(String.valueOf(System.currentTimeMillis())) + ".amr")
                                .getAbsolutePath();
                        body.setLocalUrl(localPath);
                    } else if (msg.getType() == ECMessage.Type.IMAGE) {
                        ECImageMessageBody iBody = (ECImageMessageBody) body;
                        thumbnail = !TextUtils.isEmpty(iBody.getThumbnailFileUrl());
                        String name = StringUtil.encodeName((thumbnail ? iBody.getThumbnailFileUrl() : iBody.getRemoteUrl()));
                        String loader = name + "." + extension;
                        localPath = new File(AppCredentials.thumbnailDir(),
                                loader).getAbsolutePath();
                        iBody.setLocalUrl(localPath);
                    } else if (msg.getBody() instanceof ECVideoMessageBody) {
                        ECVideoMessageBody videoBody = (ECVideoMessageBody) body;
                        thumbnail = !TextUtils.isEmpty(videoBody.getThumbnailUrl());
                        StringBuilder builder = new StringBuilder(new File(videoBody.getFileName()).getName());
                        builder.append("_thum.png");
                        localPath = new File(AppCredentials.fileDir(),
                                builder.toString()).getAbsolutePath();
                        body.setLocalUrl(localPath);
                    } else {
                        localPath = new File(AppCredentials.fileDir(),
                                StringUtil.encodeName(String.valueOf(System.currentTimeMillis())) + "." + extension)
                                .getAbsolutePath();
                        body.setLocalUrl(localPath);
                    }

                    if (downloadTasks != null) {
                        downloadTasks.put(msg.getMsgId(), new DownloadTask(showNotice, thumbnail, msg));
                    }
                    if (chatManager != null) {
                        if (thumbnail) {
                            chatManager.downloadThumbnailMessage(msg, this);
                        } else {
                            chatManager.downloadMediaMessage(msg, this);
                        }
                    }

                    if (TextUtils.isEmpty(body.getFileName()) && !TextUtils.isEmpty(body.getRemoteUrl())) {
                        body.setFileName(AppCredentials.fileNameFromUrl(body.getRemoteUrl()));
                    }
                    if (msg.getType() == ECMessage.Type.IMAGE && msg.getDirection() == ECMessage.Direction.RECEIVE) {
                        msg.setUserData(msg.getUserData());
                    } else {
                        msg.setUserData("fileName=" + body.getFileName());
                    }

                    long id = MessageSqlManager.saveMessage(msg, msg.getDirection().ordinal());
                    // A positive id again ends here. If this save also returns 0 or less, control
                    // reaches the UI callback and notification at the end with showNotice
                    // unchanged.
                    if (id > 0) {
                        return;
                    }
                } else {
                    LogUtil.e(TAG, "ECMessage fileUrl: null");
                }

            }
            // 处理文本消息和系统通知
            else {
                // 系统消息处理
                if(sender.equals("39_" + "38fule")&& msg.getType() == ECMessage.Type.TXT) {
                    // Branch for the fixed system sender tested above. The user data must be
                    // non-null because getBytes is called on it directly, and the visible text
                    // becomes the notice content.
                    String noticeText = ((ECTextMessageBody) msg.getBody()).getMessage();
                    byte[] userData = msg.getUserData().getBytes();
                    // The user data is Base64 text (the default alphabet) holding JSON,
                    // which parseNotice reads; the visible text becomes the notice content.
                    String noticeJson = new String(Base64.decode(userData,Base64.DEFAULT));
                    CustomSystemNotice notice = parseNotice(new CustomSystemNotice(),noticeJson);
                    // The notice keeps the message's id and time, so it can be matched to the chat
                    // row saved below.
                    notice.setMessageId(msg.getMsgId());
                    notice.setContent(noticeText);
                    notice.setDate(msg.getMsgTime());
                    notice.setIsRead(false);
                    SystemNoticeDao.saveNotice(notice);
                    AppManager.notifyEvent(37);
                    // The system notification is posted only when SystemmessageActivity has no
                    // active instance.
                    if (SystemmessageActivity.activeInstance == null) {
                        AppManager.getInstance().notifyMessage(ECApplication.getInstance(), msg);
                    }
                    // The message is also stored as a chat row. A result of 0 or less ends here
                    // without a UI callback.
                    long id = MessageSqlManager.saveMessage(msg, msg.getDirection().ordinal());
                    if (id <= 0) {
                        return;
                    }
                    // The generic chat notification is turned off for this message, but the UI
                    // callback below still receives it.
                    showNotice = false;
                }
                // 好友请求
                else if (!msg.getSessionId().toLowerCase().startsWith("g")
                        && msg.getType() == ECMessage.Type.TXT
                        && ((ECTextMessageBody) msg.getBody()).getMessage().startsWith(StringUtils.FRIEND_REQUEST_PREFIX)) {
                    // 好友请求验证处理
                    if (ContactSqlManager.contactExists(sender) == 1) {
                        // A request from someone already stored as a contact is answered
                        // automatically. When the contact loads, an accept notice is sent and the
                        // contact is saved for the current user in its completion. The other
                        // callbacks are empty, so rejection or failure changes nothing.
                        FriendRequestSender.requestFriend(sender, new FriendRequestCallback() {

                            @Override
                            public void onRequestSent(String id) {

                            }

                            @Override
                            public void onContactLoaded(String id, ECContacts contact) {
                                FriendNotifier.sendNotice(sender, StringUtils.FRIEND_ACCEPT_PREFIX, new ActionCallback() {

                                    @Override
                                    public void onComplete() {
                                        ContactSqlManager.saveContact(contact, AccountHelper.getCurrentUserName());
                                    }
                                });
                            }

                            @Override
                            public void onRequestRejected(String message) {

                            }

                            @Override
                            public void onRequestFailed(String id) {

                            }
                        });
                        // A handled request is neither saved nor passed to the UI callback.
                        return;
                    }

                    // Requests from non-contacts go to FriendSearchApi.handleFriendRequest, and
                    // this helper does nothing further with them.
                    FriendSearchApi.handleFriendRequest(msg);
                    return;
                }
                else if(!msg.getSessionId().toLowerCase().startsWith("g") && msg.getType() == ECMessage.Type.TXT
                        && ((ECTextMessageBody) msg.getBody()).getMessage().startsWith(StringUtils.FRIEND_ACCEPT_PREFIX)) {
                    // 好友通过处理
                    if (ContactSqlManager.contactExists(sender) == 1) {
                        ((ECTextMessageBody) msg.getBody()).setMessage("我通过了你的好友验证请求, 现在我们可以开始聊天了");
                        // The text is replaced before saving, so the stored message shows the
                        // fixed acceptance sentence rather than the prefixed original.
                        MessageSqlManager.saveMessage(msg, msg.getDirection().ordinal());
                    } else {

                        ((ECTextMessageBody) msg.getBody()).setMessage("我通过了你的好友验证请求, 现在我们可以开始聊天了");

                        try {
                            // For an unknown sender the contact is fetched first, and both the
                            // message and the contact are saved only in onContactsFetched. An
                            // exception from the fetcher is printed. Both accept cases then fall
                            // through to the UI callback and notification with the rewritten text.
                            ContactFetcher contactFetcher = new ContactFetcher();
                            contactFetcher.fetchContact(sender, new ContactFetcher.ContactFetchListener() {
                                @Override
                                public void onFetchStarted() {

                                }

                                @Override
                                public void onContactsFetched(ECContacts contacts) {
                                    MessageSqlManager.saveMessage(msg, msg.getDirection().ordinal());
                                    ContactSqlManager.saveContact(contacts, AccountHelper.getCurrentUserName());
                                }

                                @Override
                                public void onFetchFinished() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 非好友消息处理：只发送通知，不保存也不提醒
                else if (!msg.getSessionId().toLowerCase().startsWith("g")
                        && ContactSqlManager.contactExists(msg.getForm()) != 1
                        && !msg.getForm().equals(AccountHelper.getCurrentUserName())
                        && !(msg.getType() == ECMessage.Type.TXT && ((ECTextMessageBody) msg.getBody())
                                .getMessage().startsWith(StringUtils.FRIEND_NOTICE_PREFIX))) {

                    // The condition leaves out the user's own messages and incoming notices, so a
                    // notice is never answered with another notice. The message itself is not
                    // saved.
                    FriendNotifier.sendNotice(msg.getForm(), StringUtils.FRIEND_NOTICE_PREFIX, new ActionCallback() {

                        @Override
                        public void onComplete() {

                        }
                    });

                    // Non-friend messages still reach the UI callback below, but no notification
                    // is posted for them.
                    showNotice = false;
                }
                // 保存普通消息
                else {
                    // Ordinary messages are saved, and a result of 0 or less ends here with no
                    // callback or notification.
                    long id = MessageSqlManager.saveMessage(msg, msg.getDirection().ordinal());
                    if (id <= 0) {
                        return;
                    }
                }

            }

            // 通知UI更新
            if (callback != null) {
                // The UI callback always receives a single message wrapped in a one-element list.
                List<ECMessage> messages = new ArrayList<ECMessage>();
                messages.add(msg);
                callback.onMessagesReceived(msg.getSessionId(), messages);
            }

            // 显示通知
            if (showNotice) {
                // showNotice is true from OnReceivedMessage unless a branch above cleared it.
                showNotification(msg);
            }
        }
    }

    /**
     * 检查是否应该显示通知
     * @param sessionId 会话ID
     * @return true表示应该显示通知
     */
    public static boolean shouldNotify(String sessionId) {
        // 获取当前正在聊天的会话ID
        String setId = PreferenceStore.getPreferences().getString((PreferenceKey.SETTING_CHATTING_CONTACTID
                        .getKey()),
                (java.lang.String) PreferenceKey.SETTING_CHATTING_CONTACTID.getDefaultValue());

        // A null session id always allows a notification. This check runs after the preference has
        // been read.
        if(sessionId == null) {
            return true;
        }

        // 如果正在该会话中，不显示通知
        if (sessionId.equals(setId)) {
            // The open chat is stored under SETTING_CHATTING_CONTACTID. A message for that same
            // session id, say "u42" while "u42" is open, gets no notification.
            return false;
        }

        // 群消息检查群通知设置
        if (sessionId.toUpperCase().startsWith("G")) {
            // Group sessions are matched case-insensitively, so "G12" and "g12" both defer to
            // GroupDao.shouldNotifyGroup.
            return GroupDao.shouldNotifyGroup(sessionId);
        }

        return true;
    }

    /**
     * 重新发送失败的消息
     * @param message 待重发的消息
     * @return 数据库保存ID
     */
    public static long resendMessage(ECMessage message) {
        // The stored manager is used without refreshing. Without one this returns -1 and the
        // record is left untouched.
        ECChatManager chatManager = getInstance().chatManager;
        if (chatManager != null) {
            String msgId = message.getMsgId();
            // The fire marker is restored only for images whose stored row is flagged. Other types
            // are resent with their user data as it is.
            if(message.getType() == ECMessage.Type.IMAGE && MessageSqlManager.isFireMessage(msgId)) {
                message.setUserData("fireMessage");
            }
            // The message is sent before the image bookkeeping. The msgId captured above still
            // holds the id from before this send.
            chatManager.sendMessage(message, getInstance().sendListener);

            // 处理图片消息重发
            if(message.getType() == ECMessage.Type.IMAGE) {

                ChatImageItem chatImageItem = ChatImageDao.getInstance().findByMsgId(msgId);
                if(chatImageItem == null || TextUtils.isEmpty(chatImageItem.getThumbFileName())) {
                    // A missing image item or thumbnail name returns -1 after the message has
                    // already been sent, and the message record is not updated.
                    return -1;
                }
                // 更新消息的本地文件路径
                String filePath = new File(AppCredentials.thumbnailDir(), chatImageItem.getThumbFileName()).getAbsolutePath();
                // 更新图片记录的消息ID
                chatImageItem.setMsgId(message.getMsgId());
                ((ECFileMessageBody)message.getBody()).setLocalUrl(filePath);

                // The local URL now points at the thumbnail, while the dimensions are read from
                // the original in picDir. This user data has no PICGIF part, unlike the first
                // send.
                File file = new File(AppCredentials.picDir, chatImageItem.getFileName());
                filePath = file.getAbsolutePath();
                BitmapFactory.Options option = StringUtil.getImageOptions(filePath);

                message.setUserData("outWidth://" +
                        option.outWidth + ","
                        + "outHeight://" + option.outHeight + ","
                        + "THUMBNAIL://" + message.getMsgId()
                );

                // Stores the image item with the msgId the message carries after this send.
                ChatImageDao.getInstance().updateImage(chatImageItem);
            }

            // 更新消息记录
            long id = MessageSqlManager.updateMessageRecord(message.getId(), message);

            // The record is updated by the local row id from getId(), not by msgId, so a new msgId
            // from the resend can be written into the same row.
            return id;
        }

        return -1;
    }

    /**
     * 处理离线消息 - 消息同步时的处理
     * 离线消息使用单独的保存方法，多媒体消息在下载完成后才通知
     * @param msg 消息对象
     * @param showNotice 是否显示通知
     */
    private void processOfflineMessage(ECMessage msg, boolean showNotice) {
        // Holds the same lock as live processing, so offline and live messages never interleave.
        synchronized (this) {
            String sender = msg.getForm();

            // 离线多媒体消息处理
            if (msg.isMultimediaBody()){
                // 跳过非群聊且不在联系人中的消息
                if (!msg.getSessionId().toLowerCase().startsWith("g") && ContactSqlManager.contactExists(sender) != 1 ) {
                    // Unlike the live path, offline media from a non-friend is dropped silently,
                    // with no notice sent back.
                    return;
                }
                if (msg.getType() != ECMessage.Type.CALL) {

                    ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
                    AppCredentials.ensureDirs();

                    if (!TextUtils.isEmpty(body.getRemoteUrl())) {
                        String extension = StringUtil.getFileExtension(body.getRemoteUrl());
                        String localPath = null;

                        boolean thumbnail = false;
                        if (msg.getType() == ECMessage.Type.VOICE) {
                            localPath = new File(AppCredentials.voiceDir(),
                                    StringUtil.encodeName(String.valueOf(System.currentTimeMillis()))+ ".amr")
                                    .getAbsolutePath();
                            body.setLocalUrl(localPath);
                        } else if (msg.getType() == ECMessage.Type.IMAGE) {
                            ECImageMessageBody iBody = (ECImageMessageBody) body;
                            thumbnail = !TextUtils.isEmpty(iBody.getThumbnailFileUrl());
                            String name = StringUtil.encodeName((thumbnail ? iBody.getThumbnailFileUrl() : iBody.getRemoteUrl()));
                            String loader = name + "." + extension;
                            localPath = new File(AppCredentials.thumbnailDir(),
                                    loader).getAbsolutePath();
                            iBody.setLocalUrl(localPath);
                        } else if (msg.getBody() instanceof ECVideoMessageBody) {
                            ECVideoMessageBody videoBody = (ECVideoMessageBody) body;
                            thumbnail = !TextUtils.isEmpty(videoBody.getThumbnailUrl());
                            StringBuilder builder = new StringBuilder(new File(videoBody.getFileName()).getName());
                            builder.append("_thum.png");
                            localPath = new File(AppCredentials.fileDir(),
                                    builder.toString()).getAbsolutePath();
                            body.setLocalUrl(localPath);
                        } else {
                            localPath = new File(AppCredentials.fileDir(),
                                    StringUtil.encodeName(String.valueOf(System.currentTimeMillis()))+ "." + extension)
                                    .getAbsolutePath();
                            body.setLocalUrl(localPath);
                        }

                        if (downloadTasks != null) {
                            downloadTasks.put(msg.getMsgId(), new DownloadTask(showNotice, thumbnail, msg));
                        }
                        if (chatManager != null) {
                            if (thumbnail) {
                                chatManager.downloadThumbnailMessage(msg, this);
                            } else {
                                chatManager.downloadMediaMessage(msg, this);
                            }
                        }

                        if (TextUtils.isEmpty(body.getFileName()) && !TextUtils.isEmpty(body.getRemoteUrl())) {
                            body.setFileName(AppCredentials.fileNameFromUrl(body.getRemoteUrl()));
                        }

                        if (msg.getType() == ECMessage.Type.IMAGE && msg.getDirection() == ECMessage.Direction.RECEIVE) {
                            msg.setUserData(msg.getUserData());
                        } else {
                            msg.setUserData("fileName=" + body.getFileName());
                        }
                    }

                    // 保存消息到数据库
                    long id = MessageSqlManager.saveOfflineMessage(msg, msg.getDirection().ordinal());
                    // A positive id ends here, as in the live path, and the download completion
                    // later does the UI callback and notification.
                    if (id > 0) {
                        return;
                    }
                } else {
                    LogUtil.e(TAG, "ECMessage fileUrl: null");
                }

                // 保存失败或呼叫消息时再次处理下载并保存
                ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
                // Same second pass as in the live path: new local paths, a replacement task under
                // the same msgId, another download and another save.
                AppCredentials.ensureDirs();

                if (!TextUtils.isEmpty(body.getRemoteUrl())) {
                    String extension = StringUtil.getFileExtension(body.getRemoteUrl());
                    String localPath = null;

                    boolean thumbnail = false;
                    if (msg.getType() == ECMessage.Type.VOICE) {
                        localPath = new File(AppCredentials.voiceDir(),
                                StringUtil.encodeName(String.valueOf(System.currentTimeMillis()))+ ".amr")
                                .getAbsolutePath();
                        body.setLocalUrl(localPath);
                    } else if (msg.getType() == ECMessage.Type.IMAGE) {
                        ECImageMessageBody iBody = (ECImageMessageBody) body;
                        thumbnail = !TextUtils.isEmpty(iBody.getThumbnailFileUrl());
                        String name = StringUtil.encodeName((thumbnail ? iBody.getThumbnailFileUrl() : iBody.getRemoteUrl()));
                        String loader = name + "." + extension;
                        localPath = new File(AppCredentials.thumbnailDir(),
                                loader).getAbsolutePath();
                        iBody.setLocalUrl(localPath);
                    } else if (msg.getBody() instanceof ECVideoMessageBody) {
                        ECVideoMessageBody videoBody = (ECVideoMessageBody) body;
                        thumbnail = !TextUtils.isEmpty(videoBody.getThumbnailUrl());
                        StringBuilder builder = new StringBuilder(new File(videoBody.getFileName()).getName());
                        builder.append("_thum.png");
                        localPath = new File(AppCredentials.fileDir(),
                                builder.toString()).getAbsolutePath();
                        body.setLocalUrl(localPath);
                    } else {
                        localPath = new File(AppCredentials.fileDir(),
                                StringUtil.encodeName(String.valueOf(System.currentTimeMillis()))+ "." + extension)
                                .getAbsolutePath();
                        body.setLocalUrl(localPath);
                    }

                    if (downloadTasks != null) {
                        downloadTasks.put(msg.getMsgId(), new DownloadTask(showNotice, thumbnail, msg));
                    }
                    if (chatManager != null) {
                        if (thumbnail) {
                            chatManager.downloadThumbnailMessage(msg, this);
                        } else {
                            chatManager.downloadMediaMessage(msg, this);
                        }
                    }

                    if (TextUtils.isEmpty(body.getFileName()) && !TextUtils.isEmpty(body.getRemoteUrl())) {
                        body.setFileName(AppCredentials.fileNameFromUrl(body.getRemoteUrl()));
                    }

                    if (msg.getType() == ECMessage.Type.IMAGE && msg.getDirection() == ECMessage.Direction.RECEIVE) {
                        msg.setUserData(msg.getUserData());
                    } else {
                        msg.setUserData("fileName=" + body.getFileName());
                    }

                    // The result is ignored, because offline media always returns at the end of
                    // this block without a UI callback.
                    MessageSqlManager.saveOfflineMessage(msg, msg.getDirection().ordinal());
                } else {
                    LogUtil.e(TAG, "ECMessage fileUrl: null");
                }
                // 多媒体消息在下载完成后再通知
                return;
            }
            // 处理文本消息和通知消息
            else {
                // 系统消息处理
                if(sender.equals("39_" + "38fule")&& msg.getType() == ECMessage.Type.TXT) {
                    String noticeText = ((ECTextMessageBody) msg.getBody()).getMessage();
                    // Same decoding as the live system-notice branch, done inline: the Base64 user
                    // data holds JSON for parseNotice, and the text becomes the content.
                    CustomSystemNotice notice = parseNotice(new CustomSystemNotice(),new String(Base64.decode(msg.getUserData().getBytes(),Base64.DEFAULT)));
                    notice.setMessageId(msg.getMsgId());
                    notice.setContent(noticeText);
                    notice.setDate(msg.getMsgTime());
                    notice.setIsRead(false);
                    SystemNoticeDao.saveNotice(notice);
                    AppManager.notifyEvent(37);
                    if (SystemmessageActivity.activeInstance == null) {
                        AppManager.getInstance().notifyMessage(ECApplication.getInstance(), msg);
                    }
                    // Offline rows go through saveOfflineMessage instead of saveMessage. A result
                    // of 0 or less skips the UI callback.
                    long id = MessageSqlManager.saveOfflineMessage(msg, msg.getDirection().ordinal());
                    if (id <= 0) {
                        return;
                    }
                    // The chat notification is suppressed here as in the live path, and the UI
                    // callback still runs.
                    showNotice = false;
                }
                // 好友请求消息
                else if ((!msg.getSessionId().toLowerCase().startsWith("g")
                        && msg.getType() == ECMessage.Type.TXT
                        && ((ECTextMessageBody) msg.getBody()).getMessage().startsWith(StringUtils.FRIEND_REQUEST_PREFIX))) {
                    // 好友请求验证处理
                    if (ContactSqlManager.contactExists(sender) == 1) {

                        // For an existing contact the contact groups are fetched first. The
                        // automatic friend request is sent only when that fetch completes.
                        ContactGroupFetcher.fetchGroups(sender, new ContactGroupFetcher.ContactGroupFetchListener() {
                            @Override
                            public void onFetchStarted() {
                            }

                            @Override
                            public void onFetchCompleted() {
                                FriendRequestSender.requestFriend(sender, new FriendRequestCallback() {

                                    @Override
                                    public void onRequestSent(String id) {

                                    }

                                    @Override
                                    public void onContactLoaded(String id, ECContacts contact) {
                                        FriendNotifier.sendNotice(sender, StringUtils.FRIEND_ACCEPT_PREFIX, new ActionCallback() {

                                            @Override
                                            public void onComplete() {
                                                ContactSqlManager.saveContact(contact, AccountHelper.getCurrentUserName());
                                            }
                                        });
                                    }

                                    @Override
                                    public void onRequestRejected(String message) {

                                    }

                                    @Override
                                    public void onRequestFailed(String id) {

                                    }
                                });
                            }
                        });

                        // Offline friend requests are never saved or passed to the UI callback.
                        return;
                    }

                    FriendSearchApi.handleFriendRequest(msg);
                    // The next condition groups as (one-to-one text starting with the accept
                    // prefix) OR (one-to-one text starting with the notice prefix), because &&
                    // binds tighter than ||. Offline messages that match are dropped without
                    // saving.
                    return;
                }
                // 好友通过和好友通知消息
                else if (!msg.getSessionId().toLowerCase().startsWith("g")
                        && msg.getType() == ECMessage.Type.TXT
                        && ((ECTextMessageBody) msg.getBody()).getMessage().startsWith(StringUtils.FRIEND_ACCEPT_PREFIX) ||
                        !msg.getSessionId().toLowerCase().startsWith("g")
                                && msg.getType() == ECMessage.Type.TXT
                                && ((ECTextMessageBody) msg.getBody()).getMessage().startsWith(StringUtils.FRIEND_NOTICE_PREFIX)) {
                    // 不显示
                    return;

                }
                // 非好友消息处理：不保存也不提醒
                else if (!msg.getSessionId().toLowerCase().startsWith("g")
                        && ContactSqlManager.contactExists(msg.getForm()) != 1
                        && !msg.getForm().equals(AccountHelper.getCurrentUserName())) {
                    // Offline messages from non-friends are not saved and get no notice or
                    // notification, but the UI callback still receives them.
                    showNotice = false;
                }
                // 保存普通消息
                else {
                    // Ordinary offline messages are saved. A result of 0 or less ends here.
                    long id = MessageSqlManager.saveOfflineMessage(msg, msg.getDirection().ordinal());
                    if (id <= 0) {
                        return;
                    }
                }
            }

            // 通知UI更新和显示通知
            if (callback != null) {
                // Only text messages reach this point, because every media message has returned
                // earlier.
                List<ECMessage> messages = new ArrayList<ECMessage>();
                messages.add(msg);
                callback.onMessagesReceived(msg.getSessionId(), messages);
            }
            if (showNotice) {
                // showNotice arrives as true from onReceiveOfflineMessage, so a notification is
                // shown for each saved ordinary offline text message that passes shouldNotify.
                showNotification(msg);
            }
        }
    }


    /**
     * 恢复缩略图下载
     */
    public static void resumeThumbnailDownloads() {
        // Resubmits thumbnail downloads for stored messages that still need one.
        getInstance().downloadAllThumbnails();
    }

    /**
     * 处理群组通知消息
     * 标记通知会话已读并为通知显示提醒
     */
    @Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
        // A null notice is ignored before it reaches GroupNoticeHelper.
        if (notice == null) {
            return;
        }
        GroupNoticeHelper.handleNotice(notice, new GroupNoticeHelper.GroupNoticeListener() {
            @Override
            public void onNotice(GroupNoticeItem noticeItem) {
                // Each notice item marks session "10089" read and builds a text message that
                // exists only for showNotification. It is never saved. Because the session id is
                // the group id, the notification title follows the group-id rules in
                // showNotification.
                MessageSqlManager.markSessionRead("10089");
                ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
                message.setSessionId(noticeItem.getGroupId());
                message.setFrom(noticeItem.getGroupId());
                message.setBody(new ECTextMessageBody(noticeItem.getContent()));
                showNotification(message);
            }
        });
    }

    /**
     * 处理接收到的消息
     * 保存群通知并分发消息处理
     */
    @Override
    public void OnReceivedMessage(final ECMessage msg) {
        // Logged before the null check, so the line also appears for rejected messages.
        LogUtil.i(TAG, "[OnReceivedMessage] show notice true");
        // A message with no session (no sender, and not to a group) has no chat to go to.
        if (msg == null || msg.getSessionId() == null) {
            return;
        }

        // Only a text message whose session, sender and nickname all equal "10089" is also stored
        // as a group notice. It still goes through normal processing after that.
        if (msg.getSessionId().equals("10089") && msg.getForm().equals("10089") && msg.getNickName().equals("10089") && msg.getType() == ECMessage.Type.TXT) {
            saveGroupNotice(msg);
        }

        // 分发消息到处理流程
        processReceivedMessage(msg, true);
    }

    /**
     * 保存群组通知
     * 创建通知项并插入数据库
     */
    private void saveGroupNotice(ECMessage msg) {
        // The group id is taken from the sender, so notices stored this way carry "10089" as their
        // group.
        GroupNoticeItem item = new GroupNoticeItem();
        item.setContent(((ECTextMessageBody) msg.getBody()).getMessage());
        item.setFrom(msg.getForm());
        item.setNickName(msg.getNickName());
        item.setGroupId(msg.getForm());
        GroupNoticeDao.insertNotice(item);
    }

    /**
     * 接收离线消息
     * 记录最后一条离线消息并逐条处理
     */
    @Override
    public void onReceiveOfflineMessage(List<ECMessage> msgs) {
        // Offline messages are processed with showNotice true, although the log line states
        // otherwise.
        LogUtil.i(TAG, "[onReceiveOfflineMessage] show notice false");
        // 设置离线消息标志
        if (msgs != null && !msgs.isEmpty()) {
            // The flag is only ever raised here. onReceiveOfflineMessageCompletion clears it once
            // the batch ends.
            if (!hasOfflineMessages) {
                hasOfflineMessages = true;
            }
        }
        // 处理每条离线消息
        for(ECMessage msg : msgs) {

            // 记录最后的离线消息用于后续处理
            lastOfflineMessage = msg;
            // 过滤不属于已加入群的群消息, and messages with no session
            if (msg.getSessionId() == null
                    || msg.getSessionId().toLowerCase().startsWith("g") && !GroupDao.isMemberOfGroup(msg.getSessionId())) {
                // Messages with no session, and group messages for groups the user has not joined,
                // are skipped. lastOfflineMessage was already set, so the completion notification
                // can refer to a skipped message.
                continue;
            }

            // 处理离线消息
            processOfflineMessage(msg, true);
        }
    }

    /**
     * 处理离线消息接收完成
     * 对最后一条离线消息显示通知并发送同步完成广播
     */
    @Override
    public void onReceiveOfflineMessageCompletion() {
        // If no offline message arrived, this returns before the flags are reset or the sync
        // broadcast is sent.
        if(lastOfflineMessage == null) {
            return;
        }

        ECMessage message = lastOfflineMessage;
        // 处理最后一条离线消息并显示通知
        if(message != null) {
            try {
                // One notification stands for the whole batch, and only when the SDK reported a
                // positive count. For example, a count of 5 notifies about the last message, while
                // a count of 0 posts nothing.
                if(offlineMessageCount > 0 && hasOfflineMessages) {
                    showNotification(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 清除同步标志
        syncing = false;
        // Resetting these lets the next batch raise the flag afresh.
        hasOfflineMessages = false;
        // 发送同步完成广播
        AccountHelper.getContext().sendBroadcast(new Intent(SYNC_MESSAGE_ACTION));
        // Clearing this makes a later completion with no new messages return early.
        lastOfflineMessage = null;
    }

    // 服务人员版本号
    public int servicePersonVersion;


    @Override
    public void onReceiveDeskMessage(ECMessage message) {
        LogUtil.i(TAG, "[onReceiveDeskMessage] show notice true");
        // Desk messages take the live path, so they get the same filtering, saving and
        // notification as other received messages.
        OnReceivedMessage(message);
    }

    @Override
    public void onReceiveMessageNotify(ECMessageNotify notify) {
        // Only delete notifications are handled, and every other notify type is ignored.
        if (notify.getNotifyType() == ECMessageNotify.NotifyType.DELETE) {
            ECMessageDeleteNotify deleteNotify = (ECMessageDeleteNotify)notify;
            // The row is marked deleted before it is removed.
            MessageSqlManager.markDeleted(notify.getMsgId(), true);
            MessageSqlManager.deleteMessage(notify.getMsgId());

            if(callback != null) {
                // The callback gets null for both the error and the message, so implementations
                // must accept a null message and refresh from storage.
                callback.onMessageUpdated(null, null);
            }
        }

    }

    @Override
    public int onGetOfflineMessage() {
        return -1;
    }

    @Override
    public void onOfflineMessageCount(int count) {
        // Kept for onReceiveOfflineMessageCompletion, which notifies only when this is positive.
        offlineMessageCount = count;
    }

    @Override
    public void onServicePersonVersion(int version) {
        // Replaces the 0 set in the constructor. Nothing in this class reads it.
        servicePersonVersion = version;
    }

    @Override
    public void onSoftVersion(String url, int size) {
    }

    /**
     * onMessageUpdated reports send results, applied downloads and deletions, the last with both
     * arguments null. onMessagesReceived always gets one message in a list.
     */
    public interface MessageCallback {
        void onMessageUpdated(ECError error, ECMessage msg);
        void onMessagesReceived(String sessionId, List<ECMessage> msgs);
    }

    @Override
    public void onProgress(String msgId, int totalByte, int progressByte) {
        // Download progress is only logged, like send progress.
        LogUtil.i(TAG, "[IMChattingHelper - onProgress] msgId: " + msgId + " , totalByte: " + totalByte
                + " , progressByte:" + progressByte);
    }

    /**
     * Reads the instance flag, creating the helper if none exists yet.
     */
    public static boolean isSyncing() {
        return getInstance().syncing;
    }

    /**
     * 刷新聊天管理器
     * 从ClientManager获取最新的聊天管理器实例
     */
    private void refreshChatManager() {
        this.chatManager = ClientManager.getChatManager();
    }

    private static void showNotification(ECMessage msg) {
        // Suppressed for the open chat, for muted groups, or as GroupDao decides.
        if (!shouldNotify(msg.getSessionId())) {
            return;
        }

        AppManager.notifyEvent(35);

        String message = "";

        // Only text messages supply notification text. Other types notify with an empty message
        // and their type ordinal.
        if (msg.getType() == ECMessage.Type.TXT) {
            ECTextMessageBody body = (ECTextMessageBody)msg.getBody();
            message = body.getMessage();
        }

        String title = "";

        // The fixed session "10089" is titled as a group notice. Ids starting with "g" take the
        // group name, and others take the contact nickname. The display name derived from the
        // session id is the fallback when the title is empty.
        if (msg.getSessionId().equals("10089")) {
            title = "群通知";
        }
        else if(msg.getSessionId().toLowerCase().startsWith("g")) {
            MyEcGroup ecGroup = GroupDao.getGroup(msg.getSessionId());
            if(ecGroup != null) {
                title = ecGroup.getName();
            }
        }
        else {
            ECContacts contact = ContactSqlManager.getFriendByName(msg.getForm());
            if(contact != null) {
                title = contact.getNickname();
            }
        }

        if(TextUtils.isEmpty(title)) {
            title = StringUtils.toDisplayId(msg.getSessionId());
        }

        // The session id is passed so the notification can be tied to its chat, along with the
        // message type as an ordinal.
        AppManager.getInstance().showChatNotification(AccountHelper.getContext(),message, title, msg.getSessionId(), msg.getType().ordinal());
    }

    /**
     * 获取最大消息数量
     * 比较消息表和通知表，返回两者中的最大值
     */
    private int getMaxMessageCount() {
        // 获取消息数量和通知数量
        int count = MessageSqlManager.getMaxSequence();
        // Returns the larger of the highest message sequence and the notice count, for example 12
        // against 7 gives 12. A tie returns noticeCount, which has the same value.
        int noticeCount = GroupNoticeDao.getNoticeCount();
        if (count > noticeCount) {
            return count;
        }

        return noticeCount;
    }

    /**
     * 处理下载完成的消息
     * 更新消息数据或图片缓存
     */
    private void applyDownloadedMessage(ECMessage msg) {
        synchronized (this) {
            // A null message is ignored before the lock does any work.
            if (msg == null) {
                return;
            }

            if (msg.getType() == ECMessage.Type.VOICE) {
                // 处理录音消息
                ECVoiceMessageBody voiceBody = (ECVoiceMessageBody)msg.getBody();
                // The voice duration is measured from the file now present at the local URL.
                voiceBody.setDuration(StringUtil.getVoiceDuration(voiceBody.getLocalUrl()));
            }
            else if(msg.getType() == ECMessage.Type.IMAGE) {
                // 处理图片消息
                ChatImageItem chatImageItem = ChatImageDao.getInstance().findByMessage(msg);
                // Without an image record this returns before the row update, the UI callback and
                // the notification, and the task stays in the map.
                if(chatImageItem == null) {
                    return;
                }

                // The found image item is written back through insertImage.
                ChatImageDao.getInstance().insertImage(chatImageItem);

                // The dimensions come from the thumbnail directory file named by getFileName, and
                // the user data gets the same format as sendImageMessage.
                File file = new File(AppCredentials.thumbnailDir(), chatImageItem.getFileName());
                String filePath = file.getAbsolutePath();
                BitmapFactory.Options option = StringUtil.getImageOptions(filePath);

                msg.setUserData("outWidth://" +
                        option.outWidth + ","
                        + "outHeight://" + option.outHeight + ","
                        + "THUMBNAIL://" + msg.getMsgId() + "," + "PICGIF://" + chatImageItem.picGif );
            }

            // 更新消息到数据库
            if (MessageSqlManager.updateMessage(msg) > 0) {
                // 通知UI更新
                if (callback != null) {
                    // The UI hears of the update only when updateMessage changed at least one row.
                    callback.onMessageUpdated(null, msg);
                }
                // 通知用户有新消息
                DownloadTask task = downloadTasks.remove(msg.getMsgId());
                // Removing the task ends its retry cycle. If no task was registered, the
                // notification is shown anyway.
                boolean showNotice = task != null ? task.showNotice : true;

                if (task != null && callback != null && task.message != null) {
                    List<ECMessage> msgs = new ArrayList<ECMessage>();
                    msgs.add(task.message);
                    // Media messages that returned early after being saved reach the UI list here
                    // for the first time, through the task's message.
                    callback.onMessagesReceived(task.message.getSessionId(), msgs);
                }

                if (showNotice) {
                    showNotification(msg);
                }
            }

        }
    }

    /**
     * 下载所有待下载的缩略图
     */
    private void downloadAllThumbnails() {
        // 获取待下载的消息列表
        List<ECMessage> msgs = MessageSqlManager.getPendingThumbnailMessages();

        if (msgs != null && !msgs.isEmpty()) {
            // 逐条设置缩略图地址并提交下载任务
            for (ECMessage msg : msgs) {
                // 为图片消息生成缩略图地址
                ECImageMessageBody iBody = (ECImageMessageBody)msg.getBody();
                // The thumbnail URL is built as the remote URL plus "_thum". The cast assumes
                // every pending message has an image body.
                iBody.setThumbnailFileUrl(iBody.getRemoteUrl() + "_thum");
                // 创建下载任务
                if (downloadTasks != null) {
                    // showNotice is false, so resumed thumbnails refresh the UI without posting
                    // notifications.
                    downloadTasks.put(msg.getMsgId(), new DownloadTask(false, true, msg));
                }
                // 下载缩略图
                if (chatManager != null) {
                    chatManager.downloadThumbnailMessage(msg, this);
                }
            }
        }
    }


    /**
     * Fills title, type, url and imgUrl into the given notice and leaves any missing key
     * untouched. Input such as {"title":"A","type":2} sets only title and type.
     */
    public CustomSystemNotice parseNotice(CustomSystemNotice item, String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("title")) {
                item.setTitle(json.getString("title"));
            }
            if (json.has("type")) {
                // A non-numeric type throws and is caught below. Fields set before it stay set,
                // and url and imgUrl are then skipped.
                item.setType(json.getInt("type"));
            }
            if (json.has("url")) {
                item.setUrl(json.getString("url"));
            }
            if (json.has("imgUrl")) {
                item.setImgUrl(json.getString("imgUrl"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The same object is returned even when parsing failed, so callers always get a non-null
        // notice.
        return item;
    }
    /**
     * 释放助手资源 - 清理所有组件和监听器
     */
    public void release() {
        // The task map is static, so clearing it drops pending downloads for any later helper as
        // well. Their completions then find no task.
        if (downloadTasks != null) {
            downloadTasks.clear();
        }
        sendListener = null;
        chatManager = null;
        hasOfflineMessages = false;
        // The callback goes with the discarded instance. The next getInstance() starts with no
        // callback until setCallback is called again.
        instance = null;
    }

    /**
     * 处理消息下载完成回调
     * 重新尝试下载失败的任务或应用下载结果
     * @param error 错误码
     * @param msg 下载的消息
     */
    @Override
    public void onDownloadMessageComplete(ECError error, final ECMessage msg) {
        // 检查下载是否成功
        if (error.errorCode == SdkErrorCode.REQUEST_SUCCESS) {
            // On success the downloaded message goes to applyDownloadedMessage, which handles the
            // row update, the UI callback and the notification.
            if (msg != null) {
                // 下载成功后应用下载结果
                LogUtil.i(TAG, "[onDownloadMessageComplete] msgId：" + msg.getMsgId());
                applyDownloadedMessage(msg);
                if (msg.getType() == ECMessage.Type.VIDEO
                        && callback != null
                        && msg.getDirection() == ECMessage.Direction.RECEIVE
                        && callback instanceof ChattingFragment) {
                    // A received video triggers a full refresh only when the registered callback
                    // is a ChattingFragment, after the download has been applied.
                    ChattingFragment chattingFragment = (ChattingFragment)callback;
                    chattingFragment.refreshMessages();
                    return;
                }
            }
        } else {
            // 下载失败，获取下载任务进行重试
            DownloadTask task = downloadTasks.remove(msg.getMsgId());
            if (task != null) {
                LogUtil.i(TAG, "[onDownloadMessageComplete] download fail , retry ："
                        + task.retryCount);
                retryDownload(task);
                // After a retry is submitted, nothing else happens until the next completion
                // callback.
                return;
            }
        }

    }
}
