/*
 * Implements the call engine's listener and forwards each event to the single VoIPCallback
 * currently registered. It also keeps a static in-call flag that is set when an event reports an
 * answered call and cleared only by release. Events for state, remote status, network and
 * connection are only logged. A RemoteException from the callback is logged and never reaches the
 * engine.
 */
package com.yuntongxun.ecsdk.core.groupcallback;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.core.call.VoipCallEngine;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.setup.CallEvents;

/**
 * Hands the call engine's events to the VoIPCallback the SDK's client registered, and tells
 * whether a call is answered and not yet released.
 */
public class CallNotifier implements VoipCallEngine.CallEventListener {

    private static final String TAG = Logger.getTag(CallNotifier.class);
    /**
     * The flag is static, so it is shared by every instance and guarded by the class lock.
     */
    private static boolean inCall;
    /**
     * Volatile, so the engine's thread sees a newly registered callback without taking the lock.
     */
    private volatile VoIPCallback callback;

    public synchronized void register(VoIPCallback cb) {
        callback = cb;
    }

    public synchronized void unregister(VoIPCallback cb) {
        // Only the callback still registered is cleared, so a late unregister from an older client
        // doesn't remove a newer registration.
        if (callback == cb) {
            callback = null;
        }
    }

    /** @return whether a call is answered and not released */
    public static synchronized boolean isInCall() {
        return inCall;
    }

    /** The engine's call has ended. */
    public static synchronized void release() {
        // This is the only place the flag becomes false. No event, including a hang-up, clears it.
        inCall = false;
    }

    @Override
    public void onCallEvent(CallEvents event) {
        // The callback is copied to a local once, so a concurrent unregister between the null
        // check and the call can't cause a NullPointerException. Every forwarding method below
        // follows the same pattern.
        VoIPCallback cb = callback;
        try {
            // The flag is set before forwarding and even when no callback is registered, so
            // isInCall is already true while the client handles the answered event.
            if (event.toVoIPCall().callState == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED) {
                synchronized (CallNotifier.class) {
                    inCall = true;
                }
            }
            if (cb != null) {
                cb.onCallEvents(event);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onCallEvents");
        }
    }

    @Override
    public void onCallStateChanged(String callId, int state) {
        // Not forwarded: only the log records these changes.
        Logger.debug(TAG, "call %s state %d", callId, state);
    }

    @Override
    public void onRemoteStatus(int state, int reason) {
        Logger.debug(TAG, "remote status %d reason %d", state, reason);
    }

    @Override
    public void onNetworkStatus(int state, int reason) {
        Logger.debug(TAG, "network status %d reason %d", state, reason);
    }

    @Override
    public void onConnectionEvent(int reason, int state) {
        Logger.debug(TAG, "connection event %d state %d", reason, state);
    }

    @Override
    public void onMediaTypeRequest(String callId, String type) {
        VoIPCallback cb = callback;
        try {
            if (cb != null) {
                cb.onMediaTypeRequest(callId, type);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onMediaTypeRequest");
        }
    }

    @Override
    public void onMediaTypeSwitch(String callId, String event) {
        VoIPCallback cb = callback;
        try {
            if (cb != null) {
                cb.onMediaTypeSwitch(callId, event);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onMediaTypeSwitch");
        }
    }

    @Override
    public void onDtmfReceived(String callId, char event) {
        // The DTMF character is passed on unchanged with its call id.
        VoIPCallback cb = callback;
        try {
            if (cb != null) {
                cb.onDtmfReceived(callId, event);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onDtmfReceived");
        }
    }

    @Override
    public void onVideoRatioChanged(VideoRatio ratio) {
        VoIPCallback cb = callback;
        try {
            if (cb != null) {
                cb.onVideoRatioChanged(ratio);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onVideoRatioChanged");
        }
    }

    @Override
    public void onPauseStateChanged(String callId, int state, int reason) {
        VoIPCallback cb = callback;
        try {
            if (cb != null) {
                cb.onPauseStateChanged(callId, state, reason);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onPauseStateChanged");
        }
    }

    @Override
    public void onResumeStateChanged(String callId, int state, int reason) {
        VoIPCallback cb = callback;
        try {
            if (cb != null) {
                cb.onResumeStateChanged(callId, state, reason);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onResumeStateChanged");
        }
    }

    @Override
    public void onMediaChanged(VoipMediaChangedInfo msg) {
        // As with the other forwarders, nothing is queued: an event arriving while no callback is
        // registered is lost.
        VoIPCallback cb = callback;
        try {
            if (cb != null) {
                cb.onMediaChanged(msg);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onMediaChanged");
        }
    }
}
