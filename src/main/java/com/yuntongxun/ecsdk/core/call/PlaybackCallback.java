/*
 * A runnable that releases one call, by id, through the call engine.
 */
package com.yuntongxun.ecsdk.core.call;

/**
 * Ends a failed call once its busy tone has played.
 */
class PlaybackCallback implements Runnable {

    private final VoipCallEngine engine;
    private final String callId;

    PlaybackCallback(VoipCallEngine engine, VoipCallEngine.CallEntry entry) {
        this.engine = engine;
        // The id is captured at construction, so the call released is the one the entry named at
        // that moment.
        this.callId = entry.callId;
    }

    @Override
    public void run() {
        engine.onCallReleased(callId);
    }
}
