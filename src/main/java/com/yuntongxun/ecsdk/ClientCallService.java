/*
 * Bridges the call and conference interfaces to one VoipCallEngine per logged-in account, and to
 * the native layer, the device's AudioManager and the cloud. login replaces any earlier engine
 * through logout. While engine is null, most call actions are skipped or answer null, "" or
 * SDK_NOT_LOGIN. Settings with no engine behind them are only stored in one map, under keys such
 * as "audio."+type and "codec."+name, and the getters read them back. Methods that touch engine,
 * the account fields or that map are synchronized on this object; those that only call static
 * engine or native methods are not.
 */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;

import com.yuntongxun.cloud.ImCloudCalls;
import com.yuntongxun.cloud.ImCloudMeetings;
import com.yuntongxun.cloud.ImCloudRest;
import com.yuntongxun.ecsdk.core.call.AudioRouter;
import com.yuntongxun.ecsdk.core.call.CallTrack;
import com.yuntongxun.ecsdk.core.call.VoipCallEngine;
import com.yuntongxun.ecsdk.core.groupcallback.CallNotifier;
import com.yuntongxun.ecsdk.core.groupcallback.CallService;
import com.yuntongxun.ecsdk.core.groupcallback.ConferenceService;
import com.yuntongxun.ecsdk.core.groupcallback.VoIPCallback;
import com.yuntongxun.ecsdk.core.jni.IMeetingNativeInterface;
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.media.player.AudioPlayer;
import com.yuntongxun.ecsdk.core.network.SdkContext;
import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK service's call side: the call engine of the logged-in account, and the call and media
 * settings, which it keeps for the getters to read back.
 */
class ClientCallService implements CallService, ConferenceService {

    private static final String TAG = Logger.getTag(ClientCallService.class);

    private final Context context;
    /**
     * One notifier serves the whole object's lifetime: SdkContext gets it here and every engine
     * that login creates gets the same one, so callbacks registered on it stay registered across
     * logins.
     */
    private final CallNotifier notifier = new CallNotifier();
    /**
     * Holds stored values with no effect on the engine: Booleans, Strings, Integers and a Float
     * under string keys, guarded by this object's lock.
     */
    private final HashMap<String, Object> settings = new HashMap<String, Object>();
    /**
     * Null until login and again after logout; every synchronized method that uses it checks it
     * first.
     */
    private VoipCallEngine engine;
    private String appKey;
    private String userId;
    /**
     * Set by login; accept only runs while engine is set, which means login has stored it by then.
     */
    private IVoIPNative.Results results;

    ClientCallService(Context context) {
        this.context = context;
        SdkContext.init(context, notifier);
    }

    /** Starts the account's call engine; the outcomes of its accepted requests go to the results. */
    synchronized void login(String appKey, String userId, IVoIPNative.Results results) {
        // Drops any earlier account first, so an engine is never left running beside the new one.
        logout();
        engine = VoipCallEngine.create(context, notifier);
        engine.setAudioRouter(new AudioRouter());
        this.appKey = appKey;
        this.userId = userId;
        this.results = results;
        // Connects the native layer last, once the engine and account fields are in place; logout
        // undoes it by passing nulls.
        IVoIPNative.connect(appKey, userId, results);
    }

    synchronized VoipCallEngine getEngine() {
        return engine;
    }

    synchronized void logout() {
        if (engine != null) {
            // Nulls replace this account's key, user and results at the native layer before its
            // engine is reset.
            IVoIPNative.connect(null, null, null);
            engine.reset();
            engine = null;
        }
    }

    /**
     * Looked up on each call rather than cached; the speaker and mute methods act on the
     * device-wide AudioManager, not on one call.
     */
    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Answers a request the cloud has done; its result goes back under the answer's serial number. */
    private String accept(int code) {
        // Draws from the same sequence ECClientService uses for its own requests, so serial
        // numbers stay unique across both.
        int serialNum = ECClientService.nextSerialNum();
        results.onResult(serialNum, code, null);
        // The cloud's code travels only with the result posted above; the returned retvalue is
        // always 0 here, so serial 7 gives "retvalue:0, serialNum:7".
        return "retvalue:0, serialNum:" + serialNum;
    }

    /* CallService */

    @Override
    public void registerCallback(VoIPCallback callback) {
        notifier.register(callback);
    }

    @Override
    public void unregisterCallback(VoIPCallback callback) {
        notifier.unregister(callback);
    }

    /**
     * Three-party member video: for a call in a meeting, "roomid" (the meeting's number), "member"
     * (its other joined member) and where the meeting engine receives that member's video
     * ("videoSource", "port", "crypto", "cryptokey"); "" for a one-to-one call.
     */
    @Override
    public synchronized String getCallData(String key) {
        // Finds the meeting the current call belongs to; room is null with no engine or when the
        // call is in no meeting.
        String room = engine == null ? null : ImCloudCalls.getInstance().getMeeting(appKey, userId, engine.getCallId());
        String member = room == null ? null : ImCloudMeetings.getInstance().otherMember(room, userId);
        // With no room or no other member, every key answers "", which is the one-to-one case.
        if (member == null) {
            return "";
        } else if ("roomid".equals(key) || "member".equals(key)) {
            // These two keys come from the lookups themselves, without asking the meeting engine.
            return "roomid".equals(key) ? room : member;
        }
        try {
            // The meeting engine describes the member's video source as JSON, and optString gives
            // "" for a key it lacks: with {"port":5000}, the key "port" answers "5000" and
            // "crypto" answers "".
            return new JSONObject(IMeetingNativeInterface.getMemberVideoSource(room, member)).optString(key);
        } catch (JSONException e) {
            // Unparseable JSON is treated like a missing key.
            return "";
        }
    }

    @Override
    public synchronized String getCallRemoter() {
        return engine == null ? null : engine.getRemoteUser();
    }

    @Override
    public void rejectCallIntent(PendingIntent intent) {
        SdkContext.setPendingIntent(intent);
    }

    @Override
    public void changeDestRect(String callId, Rect rect) {
        // The rectangle is ignored and only logged; nothing is repositioned.
        Logger.debug(TAG, "no video to place for %s", callId);
    }

    @Override
    public synchronized void acceptCall(String callId) {
        if (engine != null) {
            engine.acceptCall(callId);
        }
    }

    /** @return the call's id; "" when no account is logged in */
    @Override
    public synchronized String makeCall(String callType, String to) {
        // CallType.valueOf throws IllegalArgumentException for a name that is not one of its
        // constants; that can only happen once an account is logged in, because the engine check
        // comes first.
        return engine == null ? "" : engine.makeCall(ECVoIPCallManager.CallType.valueOf(callType), to);
    }

    @Override
    public String makeCallBack(InnerCallBackEntity entity) {
        return VoipCallEngine.buildCallBack(entity);
    }

    @Override
    public String pauseCall(String callId) {
        // Static engine calls such as this one run without any login check, and the engine's
        // answer is passed back as is.
        return VoipCallEngine.pauseCall(callId);
    }

    @Override
    public String resumeCall(String callId) {
        return VoipCallEngine.resumeCall(callId);
    }

    @Override
    public synchronized void rejectCall(String callId, int reason) {
        if (engine != null) {
            engine.rejectCall(callId, reason);
        }
    }

    @Override
    public synchronized void releaseCall(String callId) {
        if (engine != null) {
            engine.releaseCall(callId);
        }
    }

    /** type: a request names the CallType asked for, an answer the SwitchMediaTypeAction. */
    @Override
    public void switchCallMediaType(String callId, String type) {
        // "ACCEPT" and "IGNORE" answer a pending switch, as accepted or declined; any other value
        // must name a CallType and requests a switch to it.
        if ("ACCEPT".equals(type) || "IGNORE".equals(type)) {
            IVoIPNative.responseSwitchCallMediaType(callId, "ACCEPT".equals(type));
        } else {
            // The native side takes the CallType by ordinal, so reordering that enum changes what
            // is requested.
            IVoIPNative.requestSwitchCallMediaType(callId, ECVoIPCallManager.CallType.valueOf(type).ordinal());
        }
    }

    @Override
    public void sendDTMF(String callId, char tone) {
        IVoIPNative.sendDTMF(callId, tone);
    }

    @Override
    public int setBeautyFilter(boolean enabled) {
        return VoipCallEngine.enableBeautyFilter(enabled);
    }

    @Override
    public synchronized void setCaptureDataCallbackEnabled(boolean enabled, boolean encoded) {
        // Only the enabled flag is stored; encoded is not kept and nothing reaches the engine.
        settings.put("captureData", enabled);
    }

    @Override
    public synchronized void setProcessDataEnabled(String callId, boolean enabled, boolean video) {
        // One key serves every call, so callId and video are not kept; a later call overwrites the
        // flag for all calls.
        settings.put("processData", enabled);
    }

    @Override
    public String getUserData(int type, String callId) {
        return VoipCallEngine.getUserData(type, callId);
    }

    /* ConferenceService */

    /** Binds the remote view, if there is one, to the call's remote user; @return that user */
    @Override
    public synchronized String setVideoView(boolean hasRemote, boolean useGl2) {
        // With no remote view or no engine, the native view is bound to null and null is returned.
        String user = hasRemote && engine != null ? engine.getRemoteUser() : null;
        IVoIPNative.setVideoView(user);
        return user;
    }

    @Override
    public void selectCamera(int width, int height, int radio, String rotate, boolean otherCapture, float fps) {
        // Rotate.valueOf throws for a name that is not one of its constants.
        VoipCallEngine.selectCamera(width, height, radio, ECVoIPSetupManager.Rotate.valueOf(rotate), otherCapture, fps);
    }

    @Override
    public int enableLoudSpeaker(boolean enabled) {
        // Always returns 0; the speakerphone state belongs to the whole device.
        audio().setSpeakerphoneOn(enabled);
        return 0;
    }

    @Override
    public boolean getLoudSpeakerStatus() {
        return audio().isSpeakerphoneOn();
    }

    @Override
    public int setMute(boolean muted) {
        audio().setMicrophoneMute(muted);
        return 0;
    }

    @Override
    public boolean getMuteStatus() {
        return audio().isMicrophoneMute();
    }

    @Override
    public synchronized boolean getAudioConfig(String type) {
        // True unless the type was explicitly set to false, so a type that was never set reads as
        // enabled.
        return !Boolean.FALSE.equals(settings.get("audio." + type));
    }

    @Override
    public synchronized String getAudioConfigMode(String type) {
        // Null until setAudioConfigEnabled has stored a mode for the type.
        return (String) settings.get("audioMode." + type);
    }

    @Override
    public synchronized int setAudioConfigEnabled(String type, boolean enabled, String mode) {
        // Flag and mode are always stored together, so a later call with a null mode clears the
        // stored mode.
        settings.put("audio." + type, enabled);
        settings.put("audioMode." + type, mode);
        return 0;
    }

    @Override
    public CallStatisticsInfo getCallStatistics(String callId, boolean reset) {
        // An empty statistics object; no figures are filled in.
        return new CallStatisticsInfo();
    }

    @Override
    public synchronized String getCallType(String callId) {
        // Reports the engine's current call type; callId is not consulted.
        ECVoIPCallManager.CallType type = engine == null ? null : engine.getCallType();
        return type == null ? null : type.name();
    }

    @Override
    public CameraInfo[] getCameraInfos() {
        return VoipCallEngine.getCameraInfos();
    }

    @Override
    public int getSelectedCamera() {
        return IVoIPNative.getSelectedCamera();
    }

    @Override
    public synchronized boolean getCodecEnabled(String codec) {
        // Same default as getAudioConfig: a codec that was never set reads as enabled.
        return !Boolean.FALSE.equals(settings.get("codec." + codec));
    }

    @Override
    public synchronized void setCodecEnabled(String codec, boolean enabled) {
        settings.put("codec." + codec, enabled);
    }

    @Override
    public synchronized String getCurrentCall() {
        return engine == null ? null : engine.getCallId();
    }

    @Override
    public int getLocalVideoSnapshot(String callId, String path) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    @Override
    public int getRemoteVideoSnapshot(String callId, String path) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    /** Only the call's duration: the voice engine carries no media to count. */
    @Override
    public NetworkStatistic getNetworkStatistic(String callId) {
        NetworkStatistic statistic = new NetworkStatistic();
        statistic.setDuration(CallTrack.getDuration());
        return statistic;
    }

    @Override
    public String getStatsReports() {
        return "";
    }

    /** @return the audio stream the call's sound is on: the voice call once answered */
    @Override
    public int getStreamType() {
        // Until CallNotifier reports a call in progress, the ring stream is returned.
        return CallNotifier.isInCall() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING;
    }

    /** The cloud rings the member with a call into the meeting confId, as the logged-in account. */
    @Override
    public synchronized String inviteJoinThreePartConf(String confId, String member, String owner) {
        // Both cloud requests need a login: without an engine only the error value comes back and
        // no serial number is used. owner is not passed on.
        return engine == null ? "retvalue:" + SdkErrorCode.SDK_NOT_LOGIN
                : accept(ImCloudCalls.getInstance().invite(appKey, userId, confId, member));
    }

    @Override
    public synchronized String sendCmdToRest(int action, String member, String text) {
        return engine == null ? "retvalue:" + SdkErrorCode.SDK_NOT_LOGIN
                : accept(ImCloudRest.getInstance().send(appKey, userId, action, member, text));
    }

    @Override
    public synchronized void setAudioCodecPacsizeScale(float scale) {
        settings.put("pacsizeScale", scale);
    }

    /** kind: "InComing", "OutGoing", "Disconnect" (busy) or "Ring_silent" */
    @Override
    public void setRingTone(boolean isSep, String kind, String file) {
        // "Ring_silent" silences the incoming ring instead of setting a file.
        if ("Ring_silent".equals(kind)) {
            AudioPlayer.setIncomingSilent();
        } else {
            // Any kind other than "InComing" or "OutGoing" selects BUSY; the file is passed only
            // when isSep is true, otherwise null.
            AudioPlayer.setSoundFile("InComing".equals(kind) ? AudioPlayer.PlayType.RING : "OutGoing".equals(kind)
                    ? AudioPlayer.PlayType.RINGBACK : AudioPlayer.PlayType.BUSY, isSep ? file : null);
        }
    }

    @Override
    public int setMagicSound(String sound, boolean setUrl, int min, int max) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    @Override
    public synchronized void setNatTraversal(boolean enabled) {
        settings.put("natTraversal", enabled);
    }

    @Override
    public synchronized void setSrtpEnable(int v, int n) {
        // Both SRTP setters write the same key, so whichever ran last wins.
        settings.put("srtp", v + ":" + n);
    }

    @Override
    public synchronized int setSrtpEnabled(boolean enabled, String mode, int keyLen, String key) {
        // Only the enabled flag, mode and key length are stored.
        settings.put("srtp", enabled + ":" + mode + ":" + keyLen);
        return 0;
    }

    @Override
    public synchronized void setVideoBitRates(int bitRate) {
        settings.put("videoBitRate", bitRate);
    }

    @Override
    public void setVoIPCallUserInfo(VoIPCallUserInfo info) {
        VoipCallEngine.setUserInfo(info);
    }

    @Override
    public int startRecordMicrophone(String path) {
        return VoipCallEngine.startMicrophone(path);
    }

    @Override
    public int startRecordPlayout(String callId, String path) {
        return VoipCallEngine.startPlayout(callId, path);
    }

    @Override
    public int startRecordSendVoice(String path) {
        return VoipCallEngine.startSendVoice(path);
    }

    @Override
    public void stopIncomingMedia() {
        Logger.debug(TAG, "the voice engine carries no incoming media");
    }

    @Override
    public int stopRecordMicrophone() {
        return VoipCallEngine.stopMicrophone();
    }

    @Override
    public int stopRecordPlayout(String callId) {
        return VoipCallEngine.stopPlayout(callId);
    }

    @Override
    public int stopRecordSendVoice() {
        return VoipCallEngine.stopSendVoice();
    }
}
