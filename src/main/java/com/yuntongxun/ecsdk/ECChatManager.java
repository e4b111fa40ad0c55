/*
 * Declares the IM message contract: sending a message, and fetching a received message's thumbnail
 * or file. Each operation reports progress and completion through its own listener.
 */
package com.yuntongxun.ecsdk;

/**
 * IM messaging: sending messages and downloading the files of received ones.
 */
public interface ECChatManager {

    /**
     * Completion carries the message together with its ECError; onProgress names the message by
     * msgId while the transfer runs.
     */
    interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int total, int progress);
    }

    /**
     * Same shape as the send listener, used for downloads.
     */
    interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int total, int progress);
    }

    /**
     * Sends the message to its receiver (setTo). The message has its msgId when this returns;
     * the outcome comes to the listener on the main thread.
     */
    void sendMessage(ECMessage message, OnSendMessageListener listener);

    /** Downloads the thumbnail of a received image or video to the body's local URL. */
    void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener);

    /** Downloads the file of a received message to the body's local URL. */
    void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener);
}
