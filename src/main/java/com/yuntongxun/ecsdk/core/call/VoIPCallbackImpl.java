package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.groupcallback.VoIPCallback;

/**
 * Receives the call service's events for a VoIPCallManagerImpl.
 */
class VoIPCallbackImpl implements VoIPCallback {

    private final VoIPCallManagerImpl manager;

    VoIPCallbackImpl(VoIPCallManagerImpl manager) {
        this.manager = manager;
    }
}
