/*
 * Holds the desk service binder and the app's chat receive listener; ECSdkCoreImpl forwards the
 * listener when one is set after this object exists, and release drops it.
 */
package com.yuntongxun.ecsdk.core;

import android.os.IBinder;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;

/**
 * Customer-service desk; its messages go to the chat receive listener.
 */
class DeskManagerImpl implements ECDeskManager {

    private final IBinder service;
    private OnChatReceiveListener receiveListener;

    DeskManagerImpl(IBinder service) {
        this.service = service;
    }

    void setChatReceiveListener(OnChatReceiveListener listener) {
        receiveListener = listener;
    }

    void release() {
        receiveListener = null;
    }
}
