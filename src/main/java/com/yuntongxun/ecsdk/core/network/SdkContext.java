/*
 * Holds, in static fields, what the call engine's parts share within one process: the service
 * context and a main-thread handler, both set by init, the call notifier, the app's incoming-call
 * PendingIntent, and the AudioPlayer for tones. init must run before the context, handler and
 * notifier getters are used, since they return null until then. The PendingIntent and the player
 * stay null until their own setters run.
 */
package com.yuntongxun.ecsdk.core.network;

import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.core.groupcallback.CallNotifier;
import com.yuntongxun.ecsdk.core.media.player.AudioPlayer;

/**
 * What the SDK service's call engine shares: the service's context and main-thread handler, the
 * notifier of call events, the app's PendingIntent for incoming calls and the tone player.
 */
public class SdkContext {

    private static Context context;
    private static Handler handler;
    private static CallNotifier callNotifier;
    private static PendingIntent pendingIntent;
    private static AudioPlayer voicePlayer;
    private static String lastMessageFrom;

    /** Called by the SDK service when it starts. */
    public static void init(Context ctx, CallNotifier notifier) {
        context = ctx;
        // The handler is bound to the main looper, so work posted from any thread runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        callNotifier = notifier;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        // Returns null instead of throwing when init has not run.
        return context == null ? null : context.getPackageName();
    }

    public static Handler getHandler() {
        return handler;
    }

    public static CallNotifier getCallNotifier() {
        return callNotifier;
    }

    public static PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public static void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    public static AudioPlayer getVoicePlayer() {
        return voicePlayer;
    }

    public static void setVoicePlayer(AudioPlayer player) {
        voicePlayer = player;
    }

    /** The account that sent the last third-party meeting message. */
    public static synchronized void recordMessage(String from) {
        lastMessageFrom = from;
    }

    /** The call has ended: the audio leaves call mode. */
    public static void clearCallState() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }
}
