package com.yuntongxun.ecsdk.core;

import android.content.Context;
import android.os.IBinder;

import com.yuntongxun.ecsdk.ECGroupManager;

/**
 * Groups over the service's group side; one instance while the SDK is initialised.
 */
class GroupManagerImpl implements ECGroupManager {

    private static GroupManagerImpl sInstance;

    private final Context context;
    private final IBinder service;
    private final ECSdkCore2 core;

    private GroupManagerImpl(Context context, IBinder service, ECSdkCore2 core) {
        this.context = context;
        this.service = service;
        this.core = core;
    }

    static synchronized GroupManagerImpl getInstance(Context context, IBinder service, ECSdkCore2 core) {
        if (sInstance == null) {
            sInstance = new GroupManagerImpl(context, service, core);
        }
        return sInstance;
    }

    void release() {
        synchronized (GroupManagerImpl.class) {
            sInstance = null;
        }
    }
}
