/*
 * Each handler reads the manager's listener fields at call time, so a listener set later takes
 * effect at once, and a null listener means the event is dropped. Video capture is updated before
 * the caller's listener hears the event.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.core.VideoController;
import com.yuntongxun.ecsdk.core.groupcallback.VoIPCallback;
import com.yuntongxun.ecsdk.core.setup.CallEvents;
import com.yuntongxun.ecsdk.core.util.StringUtils;

/**
 * Receives the call service's events for a VoIPCallManagerImpl and hands them to the listeners
 * its caller set; its video capture learns the call's media and whether it runs.
 */
class VoIPCallbackImpl implements VoIPCallback {

    private final VoIPCallManagerImpl manager;

    VoIPCallbackImpl(VoIPCallManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onCallEvents(CallEvents event) {
        ECVoIPCallManager.VoIPCall call = event.toVoIPCall();
        VideoController capture = manager.videoController;
        // Answered starts capture with the call's media. A pause stops it without forgetting the
        // call. Failure or release stops it and forgets the call id. Other states leave capture
        // alone.
        if (capture != null && call.callState != null) {
            switch (call.callState) {
                case ECCALL_ANSWERED:
                    capture.onCallAnswered(call.callId, call.callType == ECVoIPCallManager.CallType.VIDEO);
                    break;
                case ECCALL_PAUSED:
                case ECCALL_PAUSED_BY_REMOTE:
                    capture.onCallStopped(call.callId, false);
                    break;
                case ECCALL_FAILED:
                case ECCALL_RELEASED:
                    capture.onCallStopped(call.callId, true);
                    break;
                default:
                    break;
            }
        }
        if (manager.voipListener != null) {
            manager.voipListener.onCallEvents(call);
        }
    }

    @Override
    public void onMediaTypeRequest(String callId, String callType) {
        if (manager.voipListener != null) {
            // valueOf throws IllegalArgumentException for a type string that names no CallType
            // constant.
            manager.voipListener.onSwitchCallMediaTypeRequest(callId, ECVoIPCallManager.CallType.valueOf(callType));
        }
    }

    @Override
    public void onMediaTypeSwitch(String callId, String callType) {
        if (manager.videoController != null) {
            // Any type string other than the name of VIDEO switches capture to voice.
            manager.videoController.setVideo(ECVoIPCallManager.CallType.VIDEO.name().equals(callType));
        }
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
        // Only a successful pause, with reason 200, stops capture; the listener hears every
        // outcome.
        if (manager.videoController != null && reason == 200) {
            manager.videoController.onCallStopped(callId, false);
        }
        if (manager.pauseListener != null) {
            // The reason code becomes the error passed to the pause listener.
            manager.pauseListener.onResult(StringUtils.buildError(reason));
        }
    }

    @Override
    public void onResumeStateChanged(String callId, int type, int reason) {
        if (manager.videoController != null && reason == 200) {
            // Passing false does not turn video off here, because VideoController keeps the media
            // of the call it already tracks, so a resumed video call captures again. Only when
            // that call had already ended does this start it as voice.
            manager.videoController.onCallAnswered(callId, false);
        }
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
