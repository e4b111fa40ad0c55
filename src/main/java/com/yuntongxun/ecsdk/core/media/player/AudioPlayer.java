/*
 * Plays the three call tones on a chosen audio stream. Each tone is either a ToneGenerator tone
 * or, when a sound file is set for it, a MediaPlayer sound. Starting a tone always stops the one
 * before, so a player holds at most one tone or sound at a time. The ring and ringback loop until
 * stop or reset. The busy tone plays once; when it ends, busyDone clears the player and then runs
 * the completion callback on the main thread. The sound files and the silent-ring flag are static,
 * so every player shares them.
 */
package com.yuntongxun.ecsdk.core.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays the call tones: the incoming ring, the ringback while the callee rings and the busy tone
 * after a refused call, which ends after a while and then runs the completion callback. A sound
 * file set for a tone is played in its place.
 */
public class AudioPlayer {

    public enum PlayType {
        RING,
        RINGBACK,
        BUSY
    }

    /**
     * The length of the generated busy tone, and also the delay before busyDone runs for it.
     */
    private static final int BUSY_MILLIS = 3000;
    /** tone -> the sound file played in its place */
    private static final HashMap<PlayType, String> files = new HashMap<PlayType, String>();
    /**
     * True from setIncomingSilent until a RING file is set; it is only read or written under the
     * class lock.
     */
    private static boolean incomingSilent;

    /** Whether the tone playing is an incoming call's ring. */
    public boolean incomingRing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ToneGenerator tone;
    private MediaPlayer sound;
    private Runnable completion;

    /**
     * Reads completion before reset, because reset clears it. The callback therefore runs once,
     * after the player has stopped.
     */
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

    /** Plays the file in place of the tone, or the tone again for a null file. */
    public static synchronized void setSoundFile(PlayType type, String file) {
        files.put(type, file);
        if (type == PlayType.RING) {
            incomingSilent = false;
        }
    }

    /** Incoming calls ring silently until an incoming sound is set. */
    public static synchronized void setIncomingSilent() {
        incomingSilent = true;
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
        // Releases the previous tone or sound and cancels any pending busyDone before anything new
        // starts.
        stop();
        int stream = streamType < 0 ? AudioManager.STREAM_RING : streamType;
        String file;
        synchronized (AudioPlayer.class) {
            // A silent ring counts as started, though nothing plays.
            if (type == PlayType.RING && incomingSilent) {
                return true;
            }
            file = files.get(type);
        }
        if (file != null) {
            return playFile(type, file, volume, stream);
        }
        try {
            // ToneGenerator throws a RuntimeException when it cannot be created, and that is
            // reported as false.
            tone = new ToneGenerator(stream, volume);
        } catch (RuntimeException e) {
            return false;
        }
        if (type == PlayType.BUSY) {
            // busyDone is posted for the tone's length, because a generated tone gives no notice
            // when it ends.
            handler.postDelayed(busyDone, BUSY_MILLIS);
            return tone.startTone(ToneGenerator.TONE_SUP_BUSY, BUSY_MILLIS);
        }
        // A duration of -1 plays the tone until it is stopped.
        return tone.startTone(type == PlayType.RING ? ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL
                : ToneGenerator.TONE_SUP_RINGTONE, -1);
    }

    private boolean playFile(PlayType type, String file, int volume, int stream) {
        sound = new MediaPlayer();
        try {
            sound.setDataSource(file);
            sound.setAudioStreamType(stream);
            // Example: a volume of 80 sets both channels to 0.8.
            sound.setVolume(volume / 100f, volume / 100f);
            // Only the busy sound plays once, so only it ever reaches completion.
            sound.setLooping(type != PlayType.BUSY);
            sound.prepare();
        } catch (IOException | RuntimeException e) {
            sound.release();
            sound = null;
            return false;
        }
        if (type == PlayType.BUSY) {
            sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Posted to the main-thread handler so that busyDone runs there, as it does
                    // for the generated tone, and so that stop can remove it.
                    handler.post(busyDone);
                }
            });
        }
        sound.start();
        return true;
    }

    public synchronized void stop() {
        handler.removeCallbacks(busyDone);
        if (sound != null) {
            sound.release();
            sound = null;
        }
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
