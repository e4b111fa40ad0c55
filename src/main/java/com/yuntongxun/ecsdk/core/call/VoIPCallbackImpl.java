package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.core.groupcallback.VoIPCallback;
import com.yuntongxun.ecsdk.core.setup.CallEvents;
import com.yuntongxun.ecsdk.core.util.StringUtils;

/**
 * Receives the call service's events for a VoIPCallManagerImpl and hands them to the listeners
 * its caller set.
 */
class VoIPCallbackImpl implements VoIPCallback {

    private final VoIPCallManagerImpl manager;

    VoIPCallbackImpl(VoIPCallManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onCallEvents(CallEvents event) {
        if (manager.voipListener != null) {
            manager.voipListener.onCallEvents(event.toVoIPCall());
        }
    }

    @Override
    public void onMediaTypeRequest(String callId, String callType) {
        if (manager.voipListener != null) {
            manager.voipListener.onSwitchCallMediaTypeRequest(callId, ECVoIPCallManager.CallType.valueOf(callType));
        }
    }

    @Override
    public void onMediaTypeSwitch(String callId, String callType) {
        if (manager.voipListener != null) {
            manager.voipListener.onSwitchCallMediaTypeResponse(callId, ECVoIPCallManager.CallType.valueOf(callType));
        }
    }

    @Override
    public void onDtmfReceived(String callId, char dtmf) {
        if (manager.voipListener != null) {
            manager.voipListener.onDtmfReceived(callId, dtmf);
        }
    }

    @Override
    public void onVideoRatioChanged(VideoRatio ratio) {
        if (manager.voipListener != null) {
            manager.voipListener.onVideoRatioChanged(ratio);
        }
    }

    @Override
    public void onPauseStateChanged(String callId, int type, int reason) {
        if (manager.pauseListener != null) {
            manager.pauseListener.onResult(StringUtils.buildError(reason));
        }
    }

    @Override
    public void onResumeStateChanged(String callId, int type, int reason) {
        if (manager.resumeListener != null) {
            manager.resumeListener.onResult(StringUtils.buildError(reason));
        }
    }

    @Override
    public void onMediaChanged(VoipMediaChangedInfo info) {
        if (manager.voipListener != null) {
            manager.voipListener.onMediaDestinationChanged(info);
        }
    }
}
