package com.yuntongxun.ecsdk.core.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the call tones: the incoming ring, the ringback while the callee rings and the busy tone
 * after a refused call, which ends after a while and then runs the completion callback.
 */
public class AudioPlayer {

    public enum PlayType {
        RING,
        RINGBACK,
        BUSY
    }

    private static final int BUSY_MILLIS = 3000;

    /** Whether the tone playing is an incoming call's ring. */
    public boolean incomingRing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ToneGenerator tone;
    private Runnable completion;

    private final Runnable busyDone = new Runnable() {
        @Override
        public void run() {
            Runnable callback = completion;
            reset();
            if (callback != null) {
                callback.run();
            }
        }
    };

    public AudioPlayer(Context context) {
    }

    /** Runs once after the busy tone ends. */
    public void setCompletionCallback(Runnable callback) {
        completion = callback;
    }

    /**
     * Plays the tone, the ring and ringback until stopped.
     *
     * @param volume     0 to 100
     * @param streamType the AudioManager stream, or -1 for the ring stream
     * @return whether the tone started
     */
    public synchronized boolean play(PlayType type, int volume, int streamType) {
        stop();
        try {
            tone = new ToneGenerator(streamType < 0 ? AudioManager.STREAM_RING : streamType, volume);
        } catch (RuntimeException e) {
            return false;
        }
        if (type == PlayType.BUSY) {
            handler.postDelayed(busyDone, BUSY_MILLIS);
            return tone.startTone(ToneGenerator.TONE_SUP_BUSY, BUSY_MILLIS);
        }
        return tone.startTone(type == PlayType.RING ? ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL
                : ToneGenerator.TONE_SUP_RINGTONE, -1);
    }

    public synchronized void stop() {
        handler.removeCallbacks(busyDone);
        if (tone != null) {
            tone.stopTone();
            tone.release();
            tone = null;
        }
    }

    /** Stops the tone and forgets the completion callback. */
    public synchronized void reset() {
        stop();
        completion = null;
        incomingRing = false;
    }
}
