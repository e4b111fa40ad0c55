/*
 * A runnable that releases a call, by id, through the call engine.
 */
package com.yuntongxun.ecsdk.core.call;

/**
 * Ends a released call locally when the media engine has not reported its release in time.
 */
class TimeoutTask implements Runnable {

    private final VoipCallEngine engine;
    /** The call released last. */
    String callId;

    TimeoutTask(VoipCallEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.onCallReleased(callId);
    }
}
