/*
 * Holds the call's text, fixed at construction, and its type, which stays VOICE until setCallType
 * replaces it. setCallType stores null too.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A call record's body.
 */
public class ECCallMessageBody extends ECMessageBody {

    public enum CallType {
        VOICE, VIDEO
    }

    private final String callText;
    private CallType callType = CallType.VOICE;

    public ECCallMessageBody(String callText) {
        this.callText = callText;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }
}
