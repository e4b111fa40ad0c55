package com.yuntongxun.ecsdk.core;

import android.content.Context;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.core.groupcallback.AuthInfo;

/**
 * IM messaging over the service's message side; one instance while the SDK is initialised.
 */
class ChatManagerImpl implements ECChatManager {

    private static ChatManagerImpl sInstance;

    private final Context context;
    private final AuthInfo service;
    private final ECSdkCore2 core;

    private ChatManagerImpl(Context context, AuthInfo service, ECSdkCore2 core) {
        this.context = context;
        this.service = service;
        this.core = core;
    }

    static synchronized ChatManagerImpl getInstance(Context context, AuthInfo service, ECSdkCore2 core) {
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
}
