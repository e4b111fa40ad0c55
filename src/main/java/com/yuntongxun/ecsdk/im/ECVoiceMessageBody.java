/*
 * The constructor stores the remote address through the inherited setter; duration starts at 0
 * until it is set.
 */
package com.yuntongxun.ecsdk.im;

/**
 * A voice message's body, with its length in seconds.
 */
public class ECVoiceMessageBody extends ECFileMessageBody {

    private int duration;

    public ECVoiceMessageBody(String remoteUrl) {
        setRemoteUrl(remoteUrl);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
