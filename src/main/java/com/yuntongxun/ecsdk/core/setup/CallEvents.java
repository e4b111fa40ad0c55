/*
 * Carries one call event from the call engine to the VoIPCallback listeners. The setters fill the
 * event, and toVoIPCall copies every field into the public VoIPCall that callers receive.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * A call event as the call engine reports it.
 */
public class CallEvents {

    private String callId;
    private String caller;
    private String called;
    private ECVoIPCallManager.CallType callType;
    private ECVoIPCallManager.ECCallDirect direct;
    private ECVoIPCallManager.ECCallState state;
    /**
     * Zero unless setReason runs.
     */
    private int reason;

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public void setCallType(ECVoIPCallManager.CallType callType) {
        this.callType = callType;
    }

    public void setDirect(ECVoIPCallManager.ECCallDirect direct) {
        this.direct = direct;
    }

    public void setState(ECVoIPCallManager.ECCallState state) {
        this.state = state;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    /** @return the event as the SDK's callers receive it */
    public ECVoIPCallManager.VoIPCall toVoIPCall() {
        // Each conversion makes a new VoIPCall, separate from the event. Fields that were never
        // set come out as null, and reason comes out as 0.
        ECVoIPCallManager.VoIPCall call = new ECVoIPCallManager.VoIPCall();
        call.callId = callId;
        call.caller = caller;
        call.called = called;
        call.callType = callType;
        call.direct = direct;
        call.callState = state;
        call.reason = reason;
        return call;
    }
}
