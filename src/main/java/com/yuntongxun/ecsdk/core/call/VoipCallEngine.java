/*
 * Runs one VoIP call at a time between the app and the native call library. Outgoing calls start
 * in makeCallInternal, and native events arrive through onVoIPServiceCallback, which turns each
 * one into a CallEvents value or a narrower listener call. The shared state is callEntry (the
 * current call), runningType (idle or busy, and busy makes new calls fail and incoming calls be
 * rejected) and the incoming and outgoing id lists, which onCallReleased checks before it tears a
 * call down. Tones are picked in applyAudioForState, and an optional meeting handler sees call
 * events before the VoIP path. create must run first because it registers this object as the
 * target of native callbacks; releaseCall defers the final teardown through timeoutTask.
 */
package com.yuntongxun.ecsdk.core.call;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.core.AddressParser;
import com.yuntongxun.ecsdk.core.BaseService;
import com.yuntongxun.ecsdk.core.CallIntentActions;
import com.yuntongxun.ecsdk.core.call.cache.CallServiceCache;
import com.yuntongxun.ecsdk.core.groupcallback.CallNotifier;
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.media.player.AudioPlayer;
import com.yuntongxun.ecsdk.core.network.SdkContext;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.core.setup.CallEvents;
import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;
import com.yuntongxun.ecsdk.core.util.Base64Codec;
import com.yuntongxun.ecsdk.core.util.HashUtils;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.voip.OnPermissionCallback;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VoIP 呼叫引擎
 */
public class VoipCallEngine extends BaseService implements OnPermissionCallback {

    static final String logTag = Logger.getTag(VoipCallEngine.class);
    /**
     * Permission string passed to sendBroadcast in sendIncomingIntent, so only receivers that hold
     * it get the incoming-call broadcast. It is built when the class initializes, so SdkContext
     * must already know the package name at that point.
     */
    public static final String CallEngine = SdkContext.getPackageName() + ".permission.INCOMING_CALL";
    /**
     * The current call; it is filled by handleIncomingCall or makeCallInternal and cleared in
     * place by CallEntry.reset when the call ends. Most event dispatches use it as the default
     * entry.
     */
    CallEntry callEntry;

    /**
     * 备份的呼叫数据
     */
    private CallEntry backupEntry;

    /**
     * CallEvent Callback
     */
    protected CallEventListener callback;

    /**
     * 视频分辨率回调更新
     */
    private VideoRatioDelegate videoRatioDelegate;

    /**
     * The current running type
     */
    private RunningType runningType = RunningType.RUNNING_TYPE_NONE;

    /**
     * Determine whether a system call is active
     */
    private TelephonyManager telephonyManager;

    /**
     * 来电通知对象
     */
    private PendingIntent pendingIntent;

    /**
     * 多路呼叫呼叫会话缓存
     */
    private final LinkedList<String> incomingCallIds = new LinkedList<String>();

    /**
     * Ids of placed calls, locked on the list itself. An id is added only after the native side
     * returns a non-empty id while runningType is not idle.
     */
    private final LinkedList<String> outgoingCallIds = new LinkedList<String>();

    /**
     * Cleared in reset along with the other two lists.
     */
    private final LinkedList<String> pendingCallIds = new LinkedList<String>();

    /**
     * Voice media player
     */
    private AudioPlayer voicePlayer;

    /**
     * 会议模式下呼叫事件处理
     */
    private MeetingCallHandler meetingHandler;


    /**
     * 音频输出设通管理对象
     */
    private AudioRouter audioRouter;

    /**
     * Pixel threshold used by findBestCapability, equal to 153600 pixels.
     */
    private static final int MAX_FRAME_SIZE = 480 * 320;

    // 呼叫事件类型
    private static final int ECCALL_FAILED = 1;
    /**
     * These codes match the event numbers that native code passes to onVoIPServiceCallback, so
     * changing a value breaks how events are routed.
     */
    private static final int ECCALL_INCOMING = 2;
    private static final int ECCALL_ALERTING = 3;
    private static final int ECCALL_ANSWERED = 4;
    private static final int ECCALL_PAUSED = 5;
    private static final int ECCALL_PAUSED_BY_REMOTE = 6;
    private static final int ECCALL_RELEASED = 7;
    private static final int ECCALL_PROCEEDING = 10;
    /**
     * Not a case in onVoIPServiceCallback. It is raised locally by onPermissionFail, and MIN_VALUE
     * keeps it apart from the small native codes above.
     */
    private static final int ECCALL_PERMISSION = Integer.MIN_VALUE;

    /**
     * Returns the index of the first capability whose width times height is at least
     * MAX_FRAME_SIZE, or 0 when none reaches it or the array is null or empty. Example: caps of
     * 320x240 (76800) and 640x480 (307200) give index 1.
     */
    private static int findBestCapability(CameraCapability[] caps) {
        if (null != caps && caps.length > 0) {
            for (int i = 0 ; i < caps.length; i++) {
                CameraCapability cap = caps[i];
                if (cap.width * cap.height >= MAX_FRAME_SIZE) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * create instance
     *
     * @param context Context
     * @return VoipCallEngine
     */
    public static VoipCallEngine create(Context context, CallNotifier lsn) {
        // Resets call tracking before a new engine exists, so state from an earlier engine is not
        // carried over.
        CallTrack.reset();
        VoipCallEngine callEngine = new VoipCallEngine(context);
        // The notifier becomes the CallEventListener that every dispatched event reaches.
        callEngine.callback = lsn;

        try {
            // Camera setup is best effort: any exception in this block is swallowed, so a device
            // with no usable camera still gets a working engine. An empty array makes
            // infos[cameraIndex] throw, and the catch absorbs it.
            CameraInfo[] infos = IVoIPNative.getCameraInfo();
            if(null != infos) {
                Logger.warn(logTag, "found cameinfos size is " + infos.length);

                // 查找前置摄像头，找不到时使用第一个摄像头
                int cameraIndex = 0;
                // The first camera whose name contains its own index plus the front-facing text
                // wins. If none matches, index 0 is kept.
                for (int i = 0; i < infos.length; i++) {
                    CameraInfo info = infos[i];
                    if(info == null) continue;
                    if (StringUtils.safeString(info.name)
                            .contains("Camera " + i + ", Facing front, Orientation ")
                            ) {
                        cameraIndex = i;
                        break;
                    }
                }
                CameraCapability[] capabilities = infos[cameraIndex].caps;
                if (null != capabilities) {
                    // 设置摄像头，宽，高，帧率及旋转角度
                    int index = findBestCapability(capabilities);
                    // The frame rate is capped at 15. A maxFPS of 30 becomes 15, and a maxFPS of
                    // 10 stays 10.
                    int frame = capabilities[index].maxFPS > 15 ? 15 : capabilities[index].maxFPS;
                    // Static call, made before the engine is returned, with automatic rotation, a
                    // fixed capture resolution and a scale of 1.0.
                    selectCamera(cameraIndex, index, frame, ECVoIPSetupManager.Rotate.ROTATE_AUTO, false, 1.0f);
                }

            }
        } catch (Exception e) {
            // 摄像头初始化失败时忽略
        }
        // Registers this instance so native code calls onVoIPServiceCallback. The JNI signature
        // (int, String, String, int) returning void must match that method exactly, or native
        // callbacks cannot be delivered.
        IVoIPNative.setVoIPCallBackParams(callEngine,
                "onVoIPServiceCallback", "(ILjava/lang/String;Ljava/lang/String;I)V");
        return callEngine;
    }

    /**
     * 获取SDK或APP扩展数据
     *
     * @param type 扩展数据类型
     * @param key  扩展数据Key
     * @return 扩展数据
     */
    public static String getUserData(int type, String key) {
        return IVoIPNative.getUserData(type, key);
    }

    /**
     * Each entity field goes through StringUtils.safeString before the native call, and the last
     * two arguments are fixed at an empty string and 0.
     */
    public static String buildCallBack(InnerCallBackEntity entity) {
        return IVoIPNative.makeCallBack(StringUtils.safeString(entity.getCallId()),
                StringUtils.safeString(entity.getCaller()),
                StringUtils.safeString(entity.getCalled()),
                StringUtils.safeString(entity.getPayload()), "", 0);
    }

    /**
     * 设置视频渲染View参数
     *
     * @param incoming 是否为呼入 true 呼入 false 呼出
     * @param user     呼叫号码
     */
    private static String setVideoView(boolean incoming, String user) {
        Logger.info(logTag, "[setVideoViewUser] userId: %s ", user);
        // An incoming peer gets the same prefix that getRemoteUser applies, so both name the same
        // render target. Example: incoming user 1001 becomes IncomingCall:1001. The returned name
        // is the one handed to native code.
        String prefixUser = user;
        if (incoming)
            prefixUser = prefixIncomingUser(user);
        IVoIPNative.setVideoView(prefixUser);
        return prefixUser;
    }

    /**
     * 设置选择摄像头类型
     *
     * @param cameraId          camera id
     * @param capabilityIndex   camera capability index
     * @param fps               camera fps
     * @param rotate            camera rotate
     */
    public static void selectCamera(int cameraId, int capabilityIndex, int fps,
                                    ECVoIPSetupManager.Rotate rotate, boolean captureResolutionChangeable, float scaleFactor) {
        Logger.info(logTag, "[selectCamera] cameraIndex: %d , capabilityIndex: %d , fps: %d , rotate: %s ,  force: %B",
                cameraId, capabilityIndex
                , fps, rotate, captureResolutionChangeable);
        // Rotation is sent as its enum ordinal, so reordering ECVoIPSetupManager.Rotate changes
        // the value native code receives.
        IVoIPNative.selectCamera(cameraId, capabilityIndex, fps, rotate.ordinal(), captureResolutionChangeable, scaleFactor);
    }

    public static CameraInfo[] getCameraInfos() {
        return IVoIPNative.getCameraInfo();
    }

    public static int setCodecRed(boolean enable) {
        Logger.debug(logTag, "setCodecRed =" + enable);
        // Native code takes an int flag: true becomes 1 and false becomes 0.
        int value = enable ? 1 : 0;
        return IVoIPNative.setCodecRed(value);
    }

    public static String pauseCall(String callId) {
        Logger.debug(logTag, "pauseCall by callid ->" + callId);
        return IVoIPNative.pauseCall(callId);
    }

    public static String resumeCall(String callId) {
        Logger.debug(logTag, "resumeCall by callid ->" + callId);
        return IVoIPNative.resumeCall(callId);
    }

    /**
     * 启动播放
     *
     * @param path       播放资源路径
     * @param playCallId 呼叫标识
     */
    public static int startPlayout(String playCallId, String path) {
        return IVoIPNative.startRecordPlayout(playCallId, path);
    }

    /**
     * 停止播放
     *
     * @param playCallId 呼叫标识
     */
    public static int stopPlayout(String playCallId) {
        return IVoIPNative.stopRecordPlayout(playCallId);
    }


    public static int startMicrophone(String recordCallId) {
        return IVoIPNative.startRecordMicrophone(recordCallId);
    }

    public static int stopMicrophone() {
        return IVoIPNative.stopRecordMicrophone();
    }

    public static int startSendVoice(String recordCallId) {
        return IVoIPNative.startRecordSendVoice(recordCallId);
    }

    public static int stopSendVoice() {
        return IVoIPNative.stopRecordSendVoice();
    }

    public static int enableBeautyFilter(boolean enable) {
        return IVoIPNative.setBeautyFilter(enable);
    }

    /**
     * 设置用户信息
     *
     * @param info 用户信息
     */
    public static void setUserInfo(VoIPCallUserInfo info) {
        // A null info is ignored and leaves the cached nickname and phone number as they were.
        if (info == null) {
            return;
        }
        String address = info.getNickName();
        String phoneNumber = info.getPhoneNumber();
        CallServiceCache.setNickName(address);
        CallServiceCache.setPhoneNumber(phoneNumber);
        Logger.debug(logTag, "set user info nickname %s , phone %s ",
                address, phoneNumber
        );
    }

    private VoipCallEngine(Context context) {
        super(context);
        // Used by isCallHeldBySystem to detect an active phone call. It is nulled by reset.
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // Taken from SdkContext now, and read again in sendIncomingIntent, so a PendingIntent set
        // later is still used.
        pendingIntent = SdkContext.getPendingIntent();
        voicePlayer = new AudioPlayer(context);
        // The same player is shared through SdkContext, so tones started here can be stopped from
        // other SDK code.
        SdkContext.setVoicePlayer(voicePlayer);
        // The audio manager comes from the SDK-wide context, not from the context argument.
        audioManager = (AudioManager) SdkContext.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 处理呼入请求
     *
     * @param inComingCall 请求参数
     */
    private void handleIncomingCall(AddressParser.IncomingCallInfo inComingCall) {
        // Locks on the class, the same lock onCallReleased takes, so setting up an incoming call
        // and releasing a call never interleave.
        synchronized (VoipCallEngine.class) {
            boolean isSud = false;
            String callId = inComingCall.callId;
            String caller = inComingCall.caller;
            // The cached call data is split on semicolons before the id check. The resulting array
            // is later passed as the remote extra of the incoming intent.
            String[] parseLeft = StringUtils.split(CallServiceCache.getCallData(callId), ";");
            if (StringUtils.isEmpty(callId) || StringUtils.isEmpty(caller)) {
                Logger.info(logTag, "onIncomingCallReceived :: error callType %s or callId %s or caller %s empty , then ignore the call request",
                        inComingCall.callType, callId, caller);
                return;
            }
            Logger.info(logTag, "onIncomingCallReceived :: callType %s , callId %s , caller %s", inComingCall.callType, callId, caller);
            // A call already running, or a phone call off-hook, makes the new call be rejected as
            // busy. callEntry and runningType are left unchanged in that case.
            if (isCallRunning()) {
                rejectCall(callId, SdkErrorCode.SDK_CALL_BUSY);
                return;
            }
            // 检测电话是否有通话
            if (isCallHeldBySystem()) {
                Logger.warn(logTag, "call busy ,[isHoldSystemCall %B ]", isCallHeldBySystem());
                rejectCall(callId, SdkErrorCode.SDK_CALL_BUSY);
                return;
            }
            int index = 0;
            // Only the first element starting with sud= is handled. Its value is Base64-decoded
            // and written back as sud= followed by the decoded text, using the platform default
            // charset. If decoding fails, the element stays as it was.
            if (null != parseLeft && parseLeft.length > 0) {
                for (int i = 0; i < parseLeft.length; i++) {
                    if (parseLeft[i].startsWith("sud=")) {
                        index = i;
                        isSud = true;
                        break;
                    }
                }
                if (isSud) {
                    // Takes the text after the sud= marker. An element of just sud= gives an empty
                    // value, so nothing is decoded.
                    String sud = lastSplitPart(parseLeft[index], "sud=");
                    if (!StringUtils.isEmpty(sud)) {
                        try {
                            byte[] sudData = Base64Codec.decode(sud);
                            if (!StringUtils.isEmpty(sudData)) {
                                parseLeft[index] = "sud=" + new String(sudData);
                            }
                        }catch (Exception exp) {
                            Logger.warn(logTag, exp, "get decodeexception on dealIncomingCalldata in sud");
                        }
                    }
                }
            }

            // Reuses and clears the one entry object rather than creating a new one per call.
            ensureCallEntry();
            callEntry.caller = caller;
            callEntry.callType = inComingCall.callType;
            callEntry.callId = callId;
            callEntry.incoming = true;
            // 设置视频渲染对象
            setupVideoView();
            boolean isSendSuccess = sendIncomingIntent(parseLeft);
            // The engine turns busy only when both the notification was sent and the id was
            // stored. If either fails, it goes back to idle and the id is removed, so later calls
            // are not rejected as busy.
            if (isSendSuccess && addIncomingCallId(callId)) {
                runningType = RunningType.RUNNING_TYPE_VoIP;
                Logger.debug(logTag, "handle incoming call success , runningType %s", runningType.getDescription());
            } else {
                runningType = RunningType.RUNNING_TYPE_NONE;
                Logger.debug(logTag, "handle incoming call error , runningType %s", runningType.getDescription());
                removeCallId(callId);
            }
        }

    }

    /**
     * 分发呼叫过程中的音频与铃声
     *
     * @param what 呼叫事件类型
     */
    private void applyAudioForState(final CallEntry callEntry, final int what, final int reason) {
        // Answering, releasing, or alerting on a direct call stops any tone that is playing.
        if (what == ECCALL_ANSWERED
                || what == ECCALL_RELEASED ||
                (what == ECCALL_ALERTING && callEntry.callType == ECVoIPCallManager.CallType.DIRECT)) {
            stopVoicePlayer();
        } else if (what == ECCALL_PROCEEDING) {
            if (voicePlayer != null) {
                Logger.debug(logTag, "begin player outgoing ogg");
                // On one brand, listed models switch the audio mode to normal before ringback
                // plays. The brand's other models play the RING tone here instead of ringback.
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    Logger.debug(logTag, "adapter for car device outgoing");
                    if (Build.MODEL.equalsIgnoreCase("XE1109S")||Build.MODEL.equalsIgnoreCase("XUI")|| Build.MODEL.equalsIgnoreCase("XE1103H")) {
                        if(audioManager != null) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            Logger.warn(logTag, "getmode out =" + audioManager.getMode());
                        }
                        voicePlayer.play(AudioPlayer.PlayType.RINGBACK, 100, 3);
                    } else {
                        voicePlayer.play(AudioPlayer.PlayType.RING, 100, -1);
                    }
                } else {
                    voicePlayer.play(AudioPlayer.PlayType.RINGBACK, 100, 0);
                }

            }
        } else if (what == ECCALL_INCOMING) {
            if (voicePlayer != null) {
                // Sets a flag on the player saying the tone now playing is the incoming ring.
                voicePlayer.incomingRing = true;
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    Logger.debug(logTag, "adapter for car device incoming");
                    if (Build.MODEL.equalsIgnoreCase("XE1109S")|| Build.MODEL.equalsIgnoreCase("XE1103H")) {
                        if(audioManager != null) {
                            Logger.warn(logTag, "getmode incoming =" + audioManager.getMode());
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            Logger.warn(logTag, "getmode incoming = after" + audioManager.getMode());
                        }
                        voicePlayer.play(AudioPlayer.PlayType.RING, 100, 3);
                    } else {
                        voicePlayer.play(AudioPlayer.PlayType.RING, 100, 2);
                    }
                } else {
                    voicePlayer.play(AudioPlayer.PlayType.RING, 100, 3);
                }
            }
        } else if (what == ECCALL_FAILED) {
            // 播放呼叫失败提示音
            stopVoicePlayer();
            // A remote busy or declined result marks the engine busy again, even though
            // onVoIPServiceCallback has just set it idle. It stays busy while the busy tone plays
            // and until the call is released. The callback given to the player receives this
            // entry.
            if (reason == SdkErrorCode.REMOTE_CALL_BUSY || reason == SdkErrorCode.REMOTE_CALL_DECLINED) {
                runningType = RunningType.RUNNING_TYPE_VoIP;
                voicePlayer.setCompletionCallback(new PlaybackCallback(this, callEntry));
                AudioRouter.restoreRoute(AudioRouter.getRoute());
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    Logger.debug(logTag, "adapter for car device busy");
                    boolean result;
                    if (Build.MODEL.equalsIgnoreCase("XE1109S")|| Build.MODEL.equalsIgnoreCase("XE1103H")) {
                        if(audioManager != null) {
                            Logger.warn(logTag, "getmode busy =" + audioManager.getMode());
                        }
                        result = voicePlayer.play(AudioPlayer.PlayType.BUSY, 100, 3);
                    } else {
                        result = voicePlayer.play(AudioPlayer.PlayType.BUSY, 100, -1);
                    }
                    // If the busy tone cannot start, the call is released at once. Otherwise
                    // runningType would stay busy with nothing to end it.
                    if (!result) {
                        // 异常流程
                        if (callEntry != null) {
                            onCallReleased(callEntry.callId);
                        }
                    }
                } else {
                    boolean result = voicePlayer.play(AudioPlayer.PlayType.BUSY, 0, 0);
                    if (!result) {
                        // 异常流程
                        if (callEntry != null) {
                            onCallReleased(callEntry.callId);
                        }
                    }
                }
            }
        }
    }

    /**
     * The null initializer runs before the constructor body, so the value assigned in the
     * constructor is the one kept.
     */
    private AudioManager audioManager = null;

    /**
     * 分发呼叫失败事件
     *
     * @param reason 失败原因
     */
    private boolean dispatchCallEvent(CallEntry entry, int reason) {
        // Failure events built here take the current runningType, because the type argument passed
        // on is null.
        return dispatchCallEventDetail(null, ECCALL_FAILED, entry, reason);
    }

    private boolean dispatchCallEvent(RunningType type, int what, int reason) {
        return dispatchCallEventDetail(type, what, callEntry, reason);
    }

    /**
     * 处理通话状态回调
     *
     * @param what   通话事件
     * @param reason 事件原因
     */
    private boolean dispatchCallEventDetail(RunningType type, int what, CallEntry entry, int reason) {
        // The meeting handler gets each event first, under its own numbering: alerting 3,
        // proceeding 2, answered 4, released 6, permission 7, failed 5, and -1 for anything else.
        // When it returns true, the VoIP listener is skipped.
        if (null != meetingHandler) {
            int meetingEvent = -1;
            switch (what) {
                case ECCALL_ALERTING:
                    meetingEvent = 3;
                    break;
                case ECCALL_PROCEEDING:
                    meetingEvent = 2;
                    break;
                case ECCALL_ANSWERED:
                    meetingEvent = 4;
                    break;
                case ECCALL_RELEASED:
                    meetingEvent = 6;
                    break;
                case ECCALL_PERMISSION:
                    meetingEvent = 7;
                    break;
                case ECCALL_FAILED:
                    meetingEvent = 5;
                    break;
                default:
                    break;
            }
            if (meetingHandler.dispatchMeetingEvent(meetingEvent, reason)) {
                Logger.debug(logTag, "dispatch call event for meeting .");
                return true;
            }
        }

        // Callers that have already set runningType to idle pass the earlier type, so the event
        // still counts as VoIP.
        RunningType mRunningType = type != null ? type : runningType;
        if (mRunningType == RunningType.RUNNING_TYPE_VoIP) {
            // Tones are applied only for entries that are not DIRECT calls.
            if (null != entry && entry.callType != ECVoIPCallManager.CallType.DIRECT)
                applyAudioForState(entry, what, reason);
            if (null != callback) {
                ECVoIPCallManager.ECCallState state = null;
                CallEvents callEvents = new CallEvents();
                if (null != entry) {
                    callEvents.setCaller(entry.caller);
                    callEvents.setCallId(entry.callId);
                    callEvents.setCalled(entry.called);
                    callEvents.setCallType(entry.callType);
                    callEvents.setDirect(entry.incoming ? ECVoIPCallManager.ECCallDirect.EC_INCOMING : ECVoIPCallManager.ECCallDirect.EC_OUTGOING);
                }
                // Incoming and alerting both map to ECCALL_ALERTING. An unknown code leaves the
                // state null, but the event is still delivered.
                switch (what) {
                    case ECCALL_PROCEEDING:
                        state = ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING;
                        break;
                    case ECCALL_INCOMING:
                    case ECCALL_ALERTING:
                        state = ECVoIPCallManager.ECCallState.ECCALL_ALERTING;
                        break;
                    case ECCALL_ANSWERED:
                        // On listed models of one brand, answering switches the audio mode to
                        // in-communication.
                        if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                            if (Build.MODEL.equalsIgnoreCase("XE1109S")|| Build.MODEL.equalsIgnoreCase("XE1103H")) {
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                Logger.warn(logTag, "setmode 3 for car");
                            }
                            Logger.debug(logTag, "adapter SetAudioMode for Freescale");
                        }
                        state = ECVoIPCallManager.ECCallState.ECCALL_ANSWERED;
                        break;
                    case ECCALL_RELEASED:
                        if (voicePlayer != null && Build.BRAND.equalsIgnoreCase("Freescale")) {
                            voicePlayer.reset();
                        }
                        state = ECVoIPCallManager.ECCallState.ECCALL_RELEASED;
                        break;
                    case ECCALL_PAUSED:
                        state = ECVoIPCallManager.ECCallState.ECCALL_PAUSED;
                        break;
                    case ECCALL_PAUSED_BY_REMOTE:
                        state = ECVoIPCallManager.ECCallState.ECCALL_PAUSED_BY_REMOTE;
                        break;
                    case ECCALL_FAILED:
                        if (voicePlayer != null && Build.BRAND.equalsIgnoreCase("Freescale")) {
                            voicePlayer.reset();
                        }
                        state = ECVoIPCallManager.ECCallState.ECCALL_FAILED;
                        break;
                    case ECCALL_PERMISSION:
                        state = ECVoIPCallManager.ECCallState.ECCALL_AUDIO_PERMISSION;
                        break;
                    default:
                        Logger.warn(logTag, "handle callState error , event %d", what);
                        break;
                }
                callEvents.setState(state);
                callEvents.setReason(reason);
                callback.onCallEvent(callEvents);
            }
            Logger.debug(logTag, "dispatch call event for voip . ， mCallback %s ", callback);
            // Returns true for any VoIP-type event, even when no listener is set. Any other
            // running type returns false and nothing is delivered.
            return true;
        }
        Logger.debug(logTag, "dispatch call event fail type %s .", mRunningType);
        return false;
    }

    /**
     * 刷新运行状态
     */
    private void syncRunningType() {
        // Without a meeting handler, runningType is left as it is.
        if (null != meetingHandler) {
            runningType = meetingHandler.getMeetingRunningType();
        }
    }

    private void stopVoicePlayer() {
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    /**
     * 设置视频渲染对象
     *
     * @return 设置的渲染用户
     */
    private String setupVideoView() {
        // A render name is returned only for a video call with a non-empty peer and no meeting
        // handler. Every other case returns null and nothing is sent to native code.
        if (callEntry == null) {
            Logger.warn(logTag, "video view is null or CallEntry null");
        } else if (callEntry.callType == ECVoIPCallManager.CallType.VIDEO) {
            String user = callEntry.getPeer();
            if (meetingHandler == null && !StringUtils.isEmpty(user)) {
                return setVideoView(callEntry.incoming, user);
            }
            Logger.debug(logTag, " video view is null.");
            return null;
        }
        return null;
    }

    private static String prefixIncomingUser(String user) {
        return "IncomingCall:" + user;
    }

    /**
     * 是否存在系统通话
     */
    private boolean isCallHeldBySystem() {
        // Only the off-hook state counts. A phone that is ringing does not block VoIP calls.
        return telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * 重置会话，回复初始状态可以再次发起
     */
    public final void reset() {
        // Clears every list and drops references to the listener, context and telephony manager.
        // After this, isCallHeldBySystem returns false, and the broadcast path in
        // sendIncomingIntent ends early without a context. runningType, voicePlayer and
        // audioManager are not touched.
        CallServiceCache.clear();
        if (null != incomingCallIds) {
            incomingCallIds.clear();
        }
        if (null != outgoingCallIds) {
            outgoingCallIds.clear();
        }
        if (null != pendingCallIds) {
            pendingCallIds.clear();
        }
        videoRatioDelegate = null;
        telephonyManager = null;
        callEntry = null;
        backupEntry = null;
        callback = null;
        pendingIntent = null;
        meetingHandler = null;
        audioRouter = null;
        context = null;
    }

    public final void setAudioRouter(AudioRouter router) {
        this.audioRouter = router;
    }

    /**
     * 设置视频分辨率监听器
     *
     * @param videoRatioDelegate 分辨率回调
     */
    public final void setVideoRatioDelegate(VideoRatioDelegate videoRatioDelegate) {
        this.videoRatioDelegate = videoRatioDelegate;
    }

    /**
     * 呼出，发起呼叫请求
     *
     * @param acceptType 呼叫类型
     * @param called     对方号码
     * @return 呼叫标识
     */
    public final String makeCall(ECVoIPCallManager.CallType acceptType, String called) {
        // A null acceptType throws here, before any call state changes.
        Logger.debug(logTag, "makeCall:: callType %s , called %s ", acceptType.name(), called);
        return makeCallInternal(acceptType, called, RunningType.RUNNING_TYPE_VoIP);
    }

    /**
     * 按运行类型发起呼叫
     *
     * @param callType 呼叫类型
     * @param called   对方号码
     * @param type     运行类型
     * @return 呼叫标识
     */
    protected final String makeCallInternal(ECVoIPCallManager.CallType callType, String called, RunningType type) {
        CallEntry entry = new CallEntry();
        entry.callType = callType;
        entry.called = called;
        entry.caller = AccountInfo.getUserId();
        entry.incoming = false;
        // A locally hashed id is created first. The busy paths return it so the caller can match
        // it with the failure event, and a successful native call replaces it.
        String callId = HashUtils.hashBytes(String.valueOf(StringUtils.nextSeed()).getBytes());
        entry.callId = callId;
        // A running call reports busy under the current runningType. A phone call off-hook reports
        // it under the requested type.
        if (isCallRunning()) {
            Logger.debug(logTag, "call busy ,runningType %s , callId %s", runningType.getDescription(), getCallId());
            dispatchCallEventDetail(runningType, ECCALL_FAILED, entry, SdkErrorCode.SDK_CALL_BUSY);
            return callId;
        }
        if (isCallHeldBySystem()) {
            Logger.warn(logTag, "call busy [ isHoldSystemCall %b ]", isCallHeldBySystem());
            dispatchCallEventDetail(type, ECCALL_FAILED, entry, SdkErrorCode.SDK_CALL_BUSY);
            return callId;
        }
        // Resets the previous entry object before the new one replaces it, so anything still
        // holding the old reference sees cleared fields.
        ensureCallEntry();
        callEntry = entry;
        if (Math.abs(System.currentTimeMillis() - callEntry.startTime) > 2000L) {
            callEntry.startTime = System.currentTimeMillis();
            setupVideoView();
            // State is committed before the native call: start time, render view, cache start mark
            // and runningType. This is why the failure branch below has to set runningType back to
            // idle.
            CallServiceCache.markCallStart();
            runningType = type;
            // Restores and re-enables audio routing, and only when a router has been set through
            // setAudioRouter.
            disableAudioRouter();
            enableAudioRouter();
            CallEntry current = callEntry;
            // The call type is sent as its ordinal, so its enum order must match what native code
            // expects.
            int ordinal = callType.ordinal();
            String safeCalled = StringUtils.safeString(called);
            Logger.debug(logTag, "nativeMakeCall callType %d , called %s", ordinal, safeCalled);
            String newCallId = IVoIPNative.makeCall(ordinal, called);
            current.callId = newCallId;
            Logger.info(logTag, "makeCallByRunningType callId %s , runningType %s", newCallId, runningType.getDescription());
            // An empty native id means the call was not placed. The engine goes idle, the failure
            // is reported, the empty id is returned and nothing is added to the outgoing list.
            if (StringUtils.isEmpty(newCallId)) {
                runningType = RunningType.RUNNING_TYPE_NONE;
                dispatchCallEventDetail(type, ECCALL_FAILED, callEntry, SdkErrorCode.NO_CALLID);
                return newCallId;
            }
            // Cancels any teardown still pending from an earlier releaseCall, so it cannot run
            // while this new call is set up.
            if (SdkContext.getHandler() != null) {
                SdkContext.getHandler().removeCallbacks(timeoutTask);
            }
            // Stored only because runningType is already non-idle. onCallReleased later looks for
            // the id in this list.
            addOutgoingCallId(newCallId);
            Logger.debug(logTag, "makeCallByRunningType success , callId : %s , runningType %s", newCallId,
                    runningType.getDescription());
            return newCallId;
        }
        // Reached only when the time check above fails. The call is reported as placed too
        // frequently, and the local id is returned.
        dispatchCallEvent(callEntry, SdkErrorCode.SDK_CALL_FREQUENTLY);
        return callId;
    }


    /**
     * 设置多路模式处理器
     *
     * @param handler 会议呼叫处理器
     */
    public final void setMeetingHandler(MeetingCallHandler handler) {
        meetingHandler = handler;
    }

    /**
     * 通知呼叫事件处理
     *
     * @param callId 呼叫标识
     * @param event  呼叫事件
     */
    public final void notifyCallEvent(String callId, int event) {
        // Passes the raw id and state straight to the listener, if one is set.
        if (callback != null)
            callback.onCallStateChanged(callId, event);

    }

    /**
     * Splits with TextUtils.split, which keeps empty pieces, and returns the last piece. Example:
     * sud=abc splits into an empty string and abc, so abc is returned. An exception during the
     * split returns null.
     */
    private static String lastSplitPart(String mixPart, String delimiter) {
        String[] parts;
        int tag;
        try {
            parts = TextUtils.split(mixPart, delimiter);
            tag = (parts.length - 1) >= 0 ? parts.length - 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parts[tag];
    }

    // internal method

    /**
     * 发送来电广播通知
     *
     * @param remotes 查找主呼
     * @return 是否发送成功
     */
    private boolean sendIncomingIntent(String[] remotes) {
        boolean sendResult = false;
        // Needs a current entry with both caller and call id. Otherwise nothing is sent and the
        // method returns false.
        if (callEntry == null
                || StringUtils.isEmpty(callEntry.caller) || StringUtils.isEmpty(callEntry.callId)) {
            if (callEntry == null) {
                Logger.debug(logTag, "dispatch incoming call error caller null , callId null ");
            } else {
                Logger.debug(logTag, "dispatch incoming call error caller %s , callId %s ", callEntry.caller, callEntry.callId);
            }
            return sendResult;
        }

        // 播放铃声
        IVoIPNative.enableRingBackTone(callEntry.callId);
        pendingIntent = SdkContext.getPendingIntent();

        Intent intent = new Intent();
        intent.putExtra("com.ccp.phone.call_type", callEntry.callType);
        intent.putExtra("com.ccp.phone.callId", callEntry.callId);
        intent.putExtra("com.ccp.phone.caller", callEntry.caller);
        if (remotes != null) {
            intent.putExtra("com.ccp.phone.remote", remotes);
            Logger.info(logTag, " get remote caller params: %s", StringUtils.join(remotes, ","));
        }
        // 通过 PendingIntent 发送时不再发送广播
        boolean sentByPendingIntent = false;
        // The PendingIntent is used when one is present, except on one manufacturer and OS
        // release, which use the broadcast instead. If send throws CanceledException, the result
        // stays false and no broadcast follows, because sentByPendingIntent is already true.
        if (null != pendingIntent) {
            boolean isHuawei5_1_1 = Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.RELEASE.equalsIgnoreCase("5.1.1");
            if (!isHuawei5_1_1) {
                sentByPendingIntent = true;
                try {
                    pendingIntent.send(context, 0, intent);
                    sendResult = true;
                } catch (PendingIntent.CanceledException exp) {
                    Logger.warn(logTag, exp, "got an PendingIntent.CanceledException");
                }
            }
        }

        if (!sentByPendingIntent) {
            Logger.warn(logTag, "Call PendingIntent null , then send broadcast.");
            if (null == context) {
                Logger.warn(logTag, "context null , then ignore.");
            } else {
                // The broadcast copies every extra and adds sdk_notify_option_type 1.
                final Intent local = new Intent(CallIntentActions.INCOMING_CALL);
                local.putExtras(intent);
                local.putExtra("sdk_notify_option_type", 1);
                // One listed device model gets a sticky broadcast that includes stopped packages.
                // All others get a broadcast guarded by the CallEngine permission.
                if (Build.BRAND.equalsIgnoreCase("nubia")&& Build.MODEL.equalsIgnoreCase("NX403A")){
                    local.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    context.sendStickyBroadcast(local);
                } else {
                    context.sendBroadcast(local, CallEngine);
                }
                sendResult = true;
            }
        }
        if (sendResult) {
            // The ring starts only after the notification went out, with reason 200.
            applyAudioForState(callEntry, ECCALL_INCOMING, 200);
        }
        return sendResult;
    }

    /**
     * 挂断电话
     *
     * @param callId 呼叫标识
     */
    final void onCallReleased(String callId) {
        boolean isEmptyCache;
        synchronized (VoipCallEngine.class) {
            // When neither id list holds anything, there is no call to release. A second release
            // of the same call stops here.
            isEmptyCache = null != incomingCallIds && 0 == incomingCallIds.size()
                    && null != outgoingCallIds && 0 == outgoingCallIds.size();
            if (isEmptyCache) {
                return;
            }
            // Cancels the deferred teardown posted by releaseCall so it does not repeat this work.
            if (SdkContext.getHandler() != null) {
                SdkContext.getHandler().removeCallbacks(timeoutTask);
            }
            boolean isUpwards;
            CallServiceCache.markCallEnd();
            Logger.debug(logTag, "onCallReleased :: call id %s", callId);
            // remove called service callId
            isUpwards = removeCallId(callId);

            Logger.debug(logTag, "onCallReleased :: call id %s , isUpwards %B", callId, isUpwards);
            // Teardown runs only when the id matched a stored call, or when removeCallId failed
            // with an exception. An id that does not match leaves the current call running.
            if (isUpwards) {
                stopVoicePlayer();
                // Refreshes runningType from the meeting handler, if one exists, before deciding
                // whether a release event is owed.
                syncRunningType();
                setVideoView(false, null);
                disableAudioRouter();
                enableAudioRouter();
                Logger.info(logTag, "onCallReleased :: Being release runningType %s ", runningType.getDescription());
                if (runningType != RunningType.RUNNING_TYPE_NONE) {
                    // Keeps the old type so the release event is still dispatched as VoIP after
                    // the engine goes idle.
                    RunningType type = runningType;
                    // 切换到空闲模式
                    runningType = RunningType.RUNNING_TYPE_NONE;
                    dispatchCallEvent(type, ECCALL_RELEASED, 200);
                }
                if (null != callEntry) {
                    // Clears the entry in place instead of nulling it, so getCallId returns null
                    // while the object stays available for reuse.
                    callEntry.reset();
                }
                SdkContext.clearCallState();
                if (null != SdkContext.getCallNotifier()) {
                    CallNotifier.release();
                }
            }
        }
    }

    /**
     * remove callService callId
     *
     * @param callId String
     * @return boolean
     */
    private boolean removeCallId(String callId) {

        // A matched id empties its whole list, so each list holds nothing afterwards. Both lists
        // are checked, each under its own lock.
        boolean isRemove = false;

        try {
            synchronized (incomingCallIds) {
                if (incomingCallIds.size() > 0) {
                    for (String id : incomingCallIds) {
                        if (id.equals(callId)) {
                            incomingCallIds.clear();
                            isRemove = true;
                            Logger.info(logTag, "onCallReleased:: removed incoming call id success, it's call id: %s, size = %d", callId, incomingCallIds.size());
                        } else {
                            Logger.info(logTag, "onCallReleased:: removed incoming call id failed, it's no equals, call id: %s , first = %s", callId, id);
                        }
                    }
                }
            }

            synchronized (outgoingCallIds) {
                if (outgoingCallIds.size() > 0) {
                    for (String id : outgoingCallIds) {
                        if (id.equals(callId)) {
                            outgoingCallIds.clear();
                            isRemove = true;
                            Logger.info(logTag, "onCallReleased:: removed outgoing call id success, it's call id: %s, size = %d", callId, incomingCallIds.size());
                        } else {
                            Logger.info(logTag, "onCallReleased:: removed outgoing call id failed, it's no equalscall id: %s , first = %s", callId, id);
                        }
                    }
                }
            }
        } catch (Exception exp) {
            Logger.warn(logTag, exp, "get Exception ");
            // A failure during removal counts as removed, so onCallReleased still tears the call
            // down.
            isRemove = true;
        }
        return isRemove;
    }

    /**
     * add incoming call id
     *
     * @param callId String
     * @return boolean
     */
    private boolean addIncomingCallId(String callId) {
        if (StringUtils.isEmpty(callId)) {
            Logger.warn(logTag, "setIncomingVoIPCallId :: error put incomingCallIDArray %s , %s", callId, incomingCallIds);
            return false;
        }
        // 多路呼叫逻辑控制：已有来电时挂断新的呼叫
        boolean isAdd = false;
        synchronized (incomingCallIds) {
            // One incoming call at a time: if an id is already stored, the new call is hung up and
            // false is returned. handleIncomingCall then treats that as a failure.
            if (incomingCallIds.size() > 0) {
                releaseCall(callId);
                return isAdd;
            }
            isAdd = incomingCallIds.add(callId);
            Logger.debug(logTag, "setIncomingVoIPCallId :: add callId in incomingCallIDArray %s , %s", isAdd, incomingCallIds);
        }
        return isAdd;
    }

    /**
     * add outgoing call id
     *
     * @param callId String
     * @return boolean
     */
    private boolean addOutgoingCallId(String callId) {
        boolean isAdd = false;
        // An empty id or an idle runningType means nothing is stored and a warning is logged.
        if (!StringUtils.isEmpty(callId)
                && runningType != null && runningType != RunningType.RUNNING_TYPE_NONE) {
            synchronized (outgoingCallIds) {
                boolean isNull = TextUtils.isEmpty(callId);
                if (!isNull) {
                    isAdd = outgoingCallIds.add(callId);
                    Logger.debug(logTag, "setOutgoingVoIPCallId :: add callId in outgoingCallIDArray %s , %s", callId, outgoingCallIds);
                    return isAdd;
                }
            }
        }
        Logger.warn(logTag, "setOutgoingVoIPCallId :: error put outgoingCallIDArray %s , %s", callId, outgoingCallIds);
        return isAdd;
    }

    /**
     * 创建当前呼叫参数
     */
    private void ensureCallEntry() {
        // Creates the entry once and reuses it afterwards. Each use starts from cleared fields,
        // with the type set to voice.
        if (callEntry == null) {
            callEntry = new CallEntry();
        }
        callEntry.reset();
    }

    private void enableAudioRouter() {
        if (null == audioRouter) {
            return;
        }
        // Does nothing until setAudioRouter has given a router. The call itself is static.
        AudioRouter.enableRouting(false);
    }

    private void disableAudioRouter() {
        if (null == audioRouter) {
            return;
        }
        AudioRouter.restoreRoute(false);
    }

    /**
     * 停止播放铃声
     */
    public final void prepareAccept() {
        // Stops the ring or tone only; no call state changes.
        stopVoicePlayer();
    }

    /**
     * 通话接</br>
     * <li>就绪引擎</li>
     * <li>应答呼叫</li>
     */
    public final void acceptCall(String callId) {
        // Needs an existing entry. The call is answered with the entry's stored type, and the id
        // is not compared with the entry's id.
        if (StringUtils.isEmpty(callId) || callEntry == null) {
            Logger.warn(logTag, "acceptCall error callId %s ", callId);
            return;
        }
        stopVoicePlayer();
        int callType = callEntry.callType.ordinal();
        int rets = IVoIPNative.acceptCall(callId, callType);
        Logger.debug(logTag, "acceptCall ret %d , callId %s , callType %d", rets, callId, callType);
    }

    /**
     * 拒绝呼叫</br>
     * <li>原因为 175486 或 486 时原样传递，其它原因按 175603 处理</li>
     *
     * @param callId 呼叫标识
     * @param reason 拒绝原因
     */

    public final void rejectCall(String callId, int reason) {
        // An empty id rejects nothing. Instead, a released event with reason -1 is dispatched for
        // the current entry, if there is one.
        if (StringUtils.isEmpty(callId)) {
            Logger.warn(logTag, "rejectCall error callid %s ", callId);
            if (callEntry != null) {
                dispatchCallEventDetail(runningType, ECCALL_RELEASED, callEntry, -1);
            }
            return;
        }

        // The tone stops only when the rejected call is the current one. Rejecting another call
        // leaves the current ring playing.
        if (callEntry != null && callEntry.callId != null && callId.equals(callEntry.callId)) {
            stopVoicePlayer();
        }

        // Any reason other than REMOTE_CALL_BUSY or 486 is sent to native code as
        // REMOTE_CALL_DECLINED. An SDK_CALL_BUSY from handleIncomingCall is therefore sent as
        // declined unless it equals one of those two values.
        if (SdkErrorCode.REMOTE_CALL_BUSY != reason && 486 != reason) {
            reason = SdkErrorCode.REMOTE_CALL_DECLINED;
        }

        int rets = IVoIPNative.rejectCall(callId, reason);
        Logger.debug(logTag, "rejectCall ret %d , callId %s , reason %d ", rets, callId, reason);
    }


    public final String getRemoteUser() {
        if (null == callEntry) {
            return null;
        }
        String user = callEntry.getPeer();
        // Applies the same prefix as setVideoView, so the returned name matches the render target
        // set for an incoming call.
        if (callEntry.incoming) {
            user = prefixIncomingUser(user);
        }
        Logger.info(logTag, "[getRemoteUser] userId: %s ", user);
        return user;
    }

    public final String getCallId() {
        return callEntry != null ? callEntry.callId : null;
    }

    protected final boolean isCallRunning() {
        // Any type other than idle counts as a running call.
        return runningType != null && runningType != RunningType.RUNNING_TYPE_NONE;
    }

    protected final String getRunningTypeName() {
        return runningType == null ? "" : runningType.getDescription();
    }

    /**
     * 获取呼叫类型
     *
     * @return 呼叫类型
     */
    public final ECVoIPCallManager.CallType getCallType() {
        try {
            if (null == callEntry) {
                return null;
            }
            // The native side returns -1 when it does not know the call, and the entry's stored
            // type is used instead. Any other value is used as an index into CallType.values(). An
            // index out of range throws, is caught, and gives null.
            int cType = IVoIPNative.getCallType(StringUtils.safeString(callEntry.callId));
            return cType == -1 ? callEntry != null ? callEntry.callType : null : ECVoIPCallManager.CallType.values()[cType];
        } catch (Exception exp) {
            Logger.warn(logTag, exp, "get Exception on getCallType");
        }
        return null;
    }

    @Override
    public void onPermissionFail() {
        Logger.warn(logTag, "Permission die");
        // Reported only while a call entry exists, as a permission event with RECORD_ERROR and the
        // current runningType.
        if (null != callEntry) {
            dispatchCallEvent(runningType, ECCALL_PERMISSION, SdkErrorCode.RECORD_ERROR);
        } else {
            Logger.warn(logTag, "mCallEntry NULL");
        }
    }

    public void onVoIPServiceCallback(int what, String callId, String body, int error) {
        Logger.debug(logTag, "CallService :: event %d ,id %s ,message %s ,state %d ", what, StringUtils.safeString(callId),
                StringUtils.safeString(body), error);
        switch (what) {
            case ECCALL_FAILED: {
                // The engine goes idle on every failure, but the listener hears about it only when
                // the failing id matches the current call. A failure for any other id is logged
                // and dropped.
                syncRunningType();

                // 呼叫失败，切换到空闲模式
                RunningType onRunningType = runningType;
                runningType = RunningType.RUNNING_TYPE_NONE;

                if (callEntry != null && null != callId && callId.equals(callEntry.callId)) {
                    Logger.debug(logTag, "dispatchMakeCallFailed callId %s ,reason %d ", callId, error);
                    dispatchCallEvent(onRunningType, ECCALL_FAILED, error);
                } else {
                    Logger.warn(logTag, "Could not handle call fail event , current call id %s fail id %s ", callEntry != null ? callEntry.callId : "", callId);
                }
                return;
            }

            // 来电
            case ECCALL_INCOMING: {
                // Ringing starts here, before the body is parsed, unless a running call or a held
                // system call makes handleIncomingCall reject the call. This model check runs
                // whatever the brand, unlike the one in applyAudioForState.
                if (isCallRunning() || isCallHeldBySystem()) {
                    // 忙线，不响铃
                } else if(Build.MODEL.equalsIgnoreCase("XE1109S")||Build.MODEL.equalsIgnoreCase("XE1103H")) {
                    if(audioManager != null) {
                        Logger.warn(logTag, "getmode incoming cb =" + audioManager.getMode());
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        Logger.warn(logTag, "getmode incoming cb = after" + audioManager.getMode());
                    }
                    voicePlayer.play(AudioPlayer.PlayType.RING, 100, 3);
                } else {
                    voicePlayer.play(AudioPlayer.PlayType.RING, 100, 2);
                }
                // A body that cannot be parsed drops the event after the ring has already started.
                AddressParser.IncomingCallInfo incomingCall = AddressParser.parseIncomingCall(body);
                if (null == incomingCall) {
                    Logger.warn(logTag, "deal incomingCall error %s ", body);
                    return;
                }
                handleIncomingCall(incomingCall);
                return;
            }
            case ECCALL_ALERTING:
            case ECCALL_ANSWERED:
            case ECCALL_PAUSED:
            case ECCALL_PAUSED_BY_REMOTE:
            case ECCALL_PROCEEDING:
                // Progress events go out with reason 200 under the current runningType. They are
                // not filtered by call id.
                dispatchCallEvent(runningType, what, 200);
                return;

            // 通话结束
            case ECCALL_RELEASED: {
                onCallReleased(callId);
                return;
            }

            // 音视频切换
            case 11:
            case 12: {
                boolean isResponse = (11 == what);
                if (null == callback) {
                    Logger.warn(logTag, "notify switch media type error callback null ");
                    return;
                }

                // An error value of 1 means video, and any other value means voice. Code 11 is
                // delivered as a completed switch and code 12 as a request, each carrying the
                // type's enum name, such as VIDEO.
                ECVoIPCallManager.CallType callType = error == 1 ? ECVoIPCallManager.CallType.VIDEO : ECVoIPCallManager.CallType.VOICE;
                if (isResponse) {
                    callback.onMediaTypeSwitch(callId, callType.name());
                } else {
                    callback.onMediaTypeRequest(callId, callType.name());
                }
                Logger.debug(logTag, "notify switch media type request %b , callid %s , callType %s", isResponse, callId, callType);
                return;
            }
            // DTMF
            case 15: {
                // The native int is cast to a char, so 49 is delivered as '1'.
                char event = (char) error;
                if (callback != null) {
                    callback.onDtmfReceived(callId, event);
                }
                return;
            }
            // 视频分辨率变化
            case 16: {
                boolean dispatch = false;
                VideoRatio ratio = AddressParser.parseRatio(body);
                if (null == callId || null == ratio) {
                    Logger.warn(logTag, "Ratio change error callId %s , ratio %s ", callId, body);
                    return;
                }
                ratio.setCallId(callId);
                // Meeting ratios go to the delegate first. If there is no delegate or it returns
                // false, they continue to the general listener like any other ratio.
                if (ratio.isMeeting()) {
                    if (null != videoRatioDelegate && videoRatioDelegate.onRatioDispatch(ratio)) {
                        dispatch = true;
                    } else {
                        Logger.warn(logTag, "dispatch video ratio error , mDelegate %s", videoRatioDelegate);
                    }
                    if (dispatch) {
                        Logger.debug(logTag, "dispatch video ratio success ");
                        return;
                    }
                }

                // A ratio with no account is given the peer: the called number for an outgoing
                // call, the caller for an incoming one.
                if (null != callEntry && StringUtils.isEmpty(ratio.getAccount())) {
                    String remote = !callEntry.incoming ? callEntry.called : callEntry.caller;
                    ratio.setAccount(remote);
                }
                if (null == callback) {
                    Logger.warn(logTag, "notify Ratio change error callback null ");
                    return;
                }
                //处理分辨率回调
                callback.onVideoRatioChanged(ratio);
                Logger.debug(logTag, "notify Ratio change success callid %s ", ratio.getCallId());
                return;
            }

            case 14: {

                // The body is read as an int, with -1 when it is not a number. It goes out as the
                // reason, with the native error value as the state.
                int cause = StringUtils.toInt(body, -1);
                if (null == callback) {
                    Logger.warn(logTag, "notify remote error , callback null");
                    return;
                }
                callback.onConnectionEvent(cause, error);
                return;
            }

            // Pause state changed for audio/video call
            case 90030: {
                // The type comes from the body as JSON, and the native error value is passed on as
                // the reason.
                int type = parseType(body);
                if (null == callback) {
                    Logger.warn(logTag, "handlePauseCall error callback null ");
                    return;
                }
                callback.onPauseStateChanged(callId, type, error);
                return;
            }

            // Resume state changed for audio/video call
            case 90031: {
                int type = parseType(body);
                if (null == callback) {
                    Logger.warn(logTag, "handleResumeCall error callback null ");
                    return;
                }
                callback.onResumeStateChanged(callId, type, error);
                return;
            }

            case 90023: {
                // The native error value is passed as the first argument and the body, read as an
                // int (-1 if not a number), as the second.
                int audioStatus = StringUtils.toInt(body, -1);
                if (callback != null) {
                    callback.onRemoteStatus(error, audioStatus);
                }
                return;
            }

            case 90024: {
                int status = StringUtils.toInt(body, -1);
                if (callback != null) {
                    callback.onNetworkStatus(error, status);
                }
                return;
            }

            // 媒体资源变更
            case 288: {
                // A body that cannot be parsed is still forwarded to the listener as a null info.
                VoipMediaChangedInfo info = AddressParser.parseMediaInfo(body);
                if (info != null) {
                    info.setCallId(callId);
                }
                if (null == callback) {
                    Logger.warn(logTag, "notify onMediaChanged error callback null ");
                    return;
                }
                callback.onMediaChanged(info);
                return;
            }
        }
    }

    /**
     * Reads the integer type field from a JSON body, and returns 0 when the field is missing or
     * the JSON is invalid. Example: {"type":1} gives 1.
     */
    private static int parseType(String type) {
        int iType = 0;
        try {
            JSONObject jo = new JSONObject(type);
            if (jo.has("type")) {
                iType = jo.getInt("type");
            }
        } catch (JSONException e) {
            iType = 0;
        }
        return iType;
    }

    /**
     * 挂断通话</br>
     * <li>挂断当前呼叫会话</li>
     *
     * @param callId 呼叫标识
     */
    public final void releaseCall(final String callId) {
        // The call end is marked in the cache before validation, so even a rejected empty id
        // records it.
        CallServiceCache.markCallEnd();
        if (StringUtils.isEmpty(callId)) {
            Logger.warn(logTag, "releaseCall error callId %s ", callId);
            if (callEntry != null) {
                // With no id, a released event with reason -1 is dispatched for the current entry,
                // and native code is not called.
                dispatchCallEventDetail(null, ECCALL_RELEASED, callEntry, -1);
            }
            return;
        }
        // The tone stops only when the released call is the current one.
        if (callEntry != null && callEntry.callId != null && callId.equals(callEntry.callId)) {
            stopVoicePlayer();
        }
        int rets = IVoIPNative.releaseCall(callId, 0);
        Logger.debug(logTag, "releaseCall ret %d , callId %s ", rets, callId);
        if (SdkContext.getHandler() != null) {
            // After native code is asked to hang up, local teardown of this call is deferred 1900 ms
            // through timeoutTask. Without a handler it runs right away.
            timeoutTask.callId = callId;
            // timeoutTask is a single shared object, so a second releaseCall before it runs
            // overwrites its callId.
            SdkContext.getHandler().postDelayed(timeoutTask, 1900L);
        } else {
            onCallReleased(callId);
        }
    }

    /**
     * Only idle versus non-idle matters for busy checks, and only the VoIP type is delivered to
     * CallEventListener. The description text is used in logs and in getRunningTypeName.
     */
    enum RunningType {
        /**
         * Idle
         */
        RUNNING_TYPE_NONE("SDK idle"),

        /**
         * Intercom
         */
        RUNNING_TYPE_INTERCOM("intercom"),

        /**
         * VoIP call
         */
        RUNNING_TYPE_VoIP("Audio/Video Call"),

        /**
         * Chat room
         */
        RUNNING_TYPE_CHAT_ROOM("Chat room"),

        /**
         * Video conference
         */
        RUNNING_TYPE_VIDEO_CONFERENCE("Video Conference");


        private String description;

        RunningType(String description) {
            this.description = description;
        }

        public final String getDescription() {
            return description;
        }
    }

    /**
     * 呼叫事件回调
     */
    public interface CallEventListener {

        /**
         * 当呼叫事件
         *
         * @param event 呼叫事件
         */
        void onCallEvent(CallEvents event);

        /**
         * 呼叫状态回调
         *
         * @param callId 呼叫标识
         * @param state  当前呼叫状态
         */
        void onCallStateChanged(String callId, int state);


        /**
         * Receives the native error value as state and the body, read as an int, as reason.
         */
        void onRemoteStatus(int state, int reason);

        /**
         * Same argument order as onRemoteStatus: native error value first, then the int read from
         * the body.
         */
        void onNetworkStatus(int state, int reason);

        /**
         * 请求音视频切换请求
         *
         * @param callId 呼叫标识
         * @param type   请求语音类型
         */
        public void onMediaTypeRequest(String callId, String type);

        /**
         * 切换语音与视频回调
         *
         * @param callId 呼叫标识
         * @param event  切换后的呼叫类型
         */
        void onMediaTypeSwitch(String callId, String event);


        /**
         * 当呼叫中接收到 DTMF 编码
         *
         * @param callId callId
         * @param event  DTMF 字符
         */
        void onDtmfReceived(String callId, char event);

        /**
         * 分辨率变化
         *
         * @param ratio 分辨率信息
         */
        void onVideoRatioChanged(VideoRatio ratio);

        /**
         * 音视频处理过程中的异常错误
         *
         * @param reason 原因
         * @param state  状态
         */
        void onConnectionEvent(int reason, int state);

        /**
         * The state is the type read from the event's JSON body, and the reason is the native
         * error value.
         */
        void onPauseStateChanged(String callId, int state, int reason);

        /**
         * Arguments come from the same places as in onPauseStateChanged.
         */
        void onResumeStateChanged(String callId, int state, int reason);


        /**
         * 资源变更回调
         *
         * @param msg 资源变更信息
         */
        void onMediaChanged(VoipMediaChangedInfo msg);
    }


    /**
     * 分辨率回调
     */
    public interface VideoRatioDelegate {

        /**
         * dispatch video ratio
         *
         * @param ratio 分辨率信息
         * @return 返回 true 不在向外回调
         */
        boolean onRatioDispatch(VideoRatio ratio);

    }

    /**
     * 多路模式
     */
    public interface MeetingCallHandler {

        /**
         * 处理会议呼叫事件
         *
         * @param event  事件类型
         * @param reason 事件原因
         * @return true 处理当前事件 false 不处理当前事件
         */
        boolean dispatchMeetingEvent(int event, int reason);

        /**
         * Get meeting call running type
         *
         * @return 运行类型
         */
        RunningType getMeetingRunningType();


    }

    /**
     * 呼叫通话实体对象
     */
    public final class CallEntry {
        /**
         * Inner, non-static class, so every entry keeps a reference to its engine. Its fields are
         * written directly by the engine.
         */
        public boolean incoming = false;
        public ECVoIPCallManager.CallType callType;
        // 主呼号码
        public String caller;
        public String called;
        public String callId;
        /**
         * Set by makeCallInternal when the call is placed. reset leaves it unchanged.
         */
        public long startTime;

        /**
         * Sets the type back to VOICE rather than null, so code reading callType after a reset
         * does not get null.
         */
        public final void reset() {
            incoming = false;
            callType = ECVoIPCallManager.CallType.VOICE;
            caller = null;
            called = null;
            callId = null;
        }

        // 返回对方号码
        public final String getPeer() {
            // The peer is the caller for an incoming call and the called number for an outgoing
            // one.
            return incoming ? caller : called;
        }
    }

    /**
     * Posted by releaseCall with a 1900 ms delay, and cancelled by makeCallInternal and
     * onCallReleased. It is built with this engine as its argument.
     */
    public TimeoutTask timeoutTask = new TimeoutTask(this);

}
