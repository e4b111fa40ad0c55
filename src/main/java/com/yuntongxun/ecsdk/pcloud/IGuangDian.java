/*
 * Declares controls for third-party video and call media data. Requests and cancellations take
 * ECVoIPCallManager listeners, and the three-party member video request also takes a SurfaceView
 * from the caller.
 */
package com.yuntongxun.ecsdk.pcloud;

import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Third-party video and media data of a call.
 */
public interface IGuangDian {

    void requestCurrentThreePartMemberVideo(SurfaceView surface, ECVoIPCallManager.OnThirdMemberVideoListener listener);

    void cancelCurrentThreePartMemberVideo(ECVoIPCallManager.OnThirdMemberVideoListener listener);

    void stopIncomingMedia();

    void setProcessDataEnabled(String callId, boolean enabled, boolean video,
                               ECVoIPCallManager.OnCallProcessDataListener listener);
}
