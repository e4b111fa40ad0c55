package com.yuntongxun.ecsdk.core.call.meeting;

import android.os.IBinder;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.core.CallBridge;
import com.yuntongxun.ecsdk.core.ECSdkCore2;
import com.yuntongxun.ecsdk.core.util.StringUtils;

/**
 * Meetings; member video needs the media engine, which this build lacks, so it answers 171005.
 */
public class MeetingManagerImpl implements ECMeetingManager, CallBridge {

    private final ECSdkCore2 core;
    private final IBinder service;

    public MeetingManagerImpl(ECSdkCore2 core, IBinder service) {
        this.core = core;
        this.service = service;
    }

    @Override
    public void requestMemberVideo(String callId, String member, String videoSource, int port, String cryptType,
                                   String key, SurfaceView surface, ECVoIPCallManager.OnThirdMemberVideoListener listener) {
        listener.onResult(StringUtils.buildError(171005));
    }

    @Override
    public void cancelMemberVideo(String callId, String member, ECVoIPCallManager.OnThirdMemberVideoListener listener) {
        listener.onResult(StringUtils.buildError(171005));
    }

    public void release() {
    }
}
