/*
 * Static wrappers over the system AudioManager that set the audio mode and the speakerphone
 * together. The manager is looked up from the SDK context on every call, so that context must be
 * set before any of these methods is used.
 */
package com.yuntongxun.ecsdk.core.call;

import android.content.Context;
import android.media.AudioManager;

import com.yuntongxun.ecsdk.core.network.SdkContext;

/**
 * Routes a call's audio: to the loudspeaker or the earpiece, in call mode or back to normal.
 */
public class AudioRouter {

    private static AudioManager audio() {
        return (AudioManager) SdkContext.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** @return whether the audio goes to the loudspeaker */
    public static boolean getRoute() {
        // Reports only the speakerphone state, not whether call mode is on.
        return audio().isSpeakerphoneOn();
    }

    /** Puts the audio in call mode, to the loudspeaker or the earpiece. */
    public static void enableRouting(boolean loudSpeaker) {
        // The mode is set first and the speakerphone second, in both enableRouting and
        // restoreRoute.
        audio().setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio().setSpeakerphoneOn(loudSpeaker);
    }

    /** Takes the audio out of call mode, to the loudspeaker or not. */
    public static void restoreRoute(boolean loudSpeaker) {
        audio().setMode(AudioManager.MODE_NORMAL);
        audio().setSpeakerphoneOn(loudSpeaker);
    }
}
