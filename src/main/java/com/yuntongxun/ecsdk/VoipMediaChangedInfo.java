/*
 * Value object for a media-path change; AddressParser.parseMediaInfo builds it from the engine's
 * type ordinal.
 */
package com.yuntongxun.ecsdk;

/**
 * Where a call's media now flows.
 */
public class VoipMediaChangedInfo {

    /**
     * Null until setCallId; the constructor sets only the type.
     */
    private String callId;
    private ECVoIPCallManager.MediaChangeType type;

    public VoipMediaChangedInfo(ECVoIPCallManager.MediaChangeType type) {
        this.type = type;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public ECVoIPCallManager.MediaChangeType getType() {
        return type;
    }
}
