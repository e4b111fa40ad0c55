/*
 * Separates the call manager from the meeting side: ECSdkCoreImpl hands the meeting manager to
 * setCallBridge, or null when meetings are unsupported.
 */
package com.yuntongxun.ecsdk.core;

import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Lets the call manager ask the meeting side for a third party's video.
 */
public interface CallBridge {

    void requestMemberVideo(String callId, String member, String videoSource, int port, String cryptType,
                            String key, SurfaceView surface, ECVoIPCallManager.OnThirdMemberVideoListener listener);

    void cancelMemberVideo(String callId, String member, ECVoIPCallManager.OnThirdMemberVideoListener listener);
}
