/*
 * Declares the requests the app's side of the SDK sends to the call engine for one-to-one calls:
 * placing, answering, pausing, resuming, rejecting and ending them, switching media type, sending
 * DTMF tones and setting capture options. Listeners registered here receive the engine's events as
 * VoIPCallback calls, and later requests name a call by its callId string.
 * IDispatcher.getCallService hands out the instance.
 */
package com.yuntongxun.ecsdk.core.groupcallback;

import android.app.PendingIntent;
import android.graphics.Rect;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;

/**
 * The service side of one-to-one calls.
 */
public interface CallService {

    void registerCallback(VoIPCallback callback) throws RemoteException;

    void unregisterCallback(VoIPCallback callback) throws RemoteException;

    String getCallData(String key) throws RemoteException;

    String getCallRemoter() throws RemoteException;

    void rejectCallIntent(PendingIntent intent) throws RemoteException;

    void changeDestRect(String callId, Rect rect) throws RemoteException;

    void acceptCall(String callId) throws RemoteException;

    String makeCall(String callType, String to) throws RemoteException;

    /**
     * The entity is the InnerCallBackEntity.from copy of the public CallBackEntity, and its
     * payload carries the two serial numbers.
     */
    String makeCallBack(InnerCallBackEntity entity) throws RemoteException;

    String pauseCall(String callId) throws RemoteException;

    String resumeCall(String callId) throws RemoteException;

    void rejectCall(String callId, int reason) throws RemoteException;

    void releaseCall(String callId) throws RemoteException;

    void switchCallMediaType(String callId, String type) throws RemoteException;

    void sendDTMF(String callId, char tone) throws RemoteException;

    int setBeautyFilter(boolean enabled) throws RemoteException;

    void setCaptureDataCallbackEnabled(boolean enabled, boolean encoded) throws RemoteException;

    void setProcessDataEnabled(String callId, boolean enabled, boolean video) throws RemoteException;

    String getUserData(int type, String callId) throws RemoteException;
}
