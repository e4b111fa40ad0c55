package com.yuntongxun.ecsdk.core.groupcallback;

import android.os.RemoteException;

/**
 * The service side of IM messaging. Messages travel as the IM cloud's push JSON, which
 * PushMessageParser reads.
 */
public interface AuthInfo {

    /**
     * Sends the message to the cloud, which stamps it and delivers it to its receiver.
     *
     * @return JSON with "code" (200, or why it failed) and, once sent, the "msgId" and
     *         "msgDateCreated" the cloud gave it
     */
    String sendMessage(String json) throws RemoteException;

    /**
     * Stores a message's file on the cloud's file server.
     *
     * @return the file's URL there, or null when it can't be read
     */
    String uploadFile(String localPath, String fileName) throws RemoteException;

    /**
     * Downloads a message's file from its URL to the local path.
     *
     * @return 200, or the error code
     */
    int downloadFile(String url, String localPath) throws RemoteException;
}
