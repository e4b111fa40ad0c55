/*
 * Declares the events the call engine pushes to each listener registered through
 * CallService.registerCallback: state changes as CallEvents, media type requests and switches,
 * DTMF tones, video ratio changes, and pause or resume changes.
 */
package com.yuntongxun.ecsdk.core.groupcallback;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.core.setup.CallEvents;

/**
 * Call events the call service reports.
 */
public interface VoIPCallback {

    /**
     * CallEvents.toVoIPCall turns the event into the public VoIPCall.
     */
    void onCallEvents(CallEvents event) throws RemoteException;

    void onMediaTypeRequest(String callId, String callType) throws RemoteException;

    void onMediaTypeSwitch(String callId, String callType) throws RemoteException;

    void onDtmfReceived(String callId, char dtmf) throws RemoteException;

    void onVideoRatioChanged(VideoRatio ratio) throws RemoteException;

    void onPauseStateChanged(String callId, int type, int reason) throws RemoteException;

    void onResumeStateChanged(String callId, int type, int reason) throws RemoteException;

    void onMediaChanged(VoipMediaChangedInfo info) throws RemoteException;
}
