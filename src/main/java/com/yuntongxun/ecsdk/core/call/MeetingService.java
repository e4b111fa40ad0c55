/*
 * Bridges the app's meeting API to a native meeting engine. Request methods call
 * IMeetingNativeInterface and parse the returned string with CallResult. On success they store a
 * MeetingEntry under the returned serial number. The native layer later calls
 * onMeetingServiceCallback with an event code, a result string, a status code and that serial; the
 * matching case takes the entry back out to recover context such as the meeting type or number,
 * then forwards the outcome through RemoteCallback. Voice, video and intercom meetings also ride
 * on a VoipCallEngine call: setRunningType records the kind, joinCallService places the call and
 * releaseServiceCall ends it. Until setCallService and the callback setters are called, requests
 * are refused or events are logged and dropped; release tears all state down.
 */
package com.yuntongxun.ecsdk.core.call;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.core.AddressParser;
import com.yuntongxun.ecsdk.core.BaseService;
import com.yuntongxun.ecsdk.core.CallIdRegistry;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.QueryResult;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.call.meeting.MeetingIdCache;
import com.yuntongxun.ecsdk.core.call.meeting.MeetingMessageProcessor;
import com.yuntongxun.ecsdk.core.call.meeting.MemberListParser;
import com.yuntongxun.ecsdk.core.call.cache.CallServiceCache;
import com.yuntongxun.ecsdk.core.network.SdkContext;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.groupcallback.RemoteCallback;
import com.yuntongxun.ecsdk.core.groupcallback.UiCallback;
import com.yuntongxun.ecsdk.core.jni.IMeetingNativeInterface;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.core.setup.MeetingParams;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as the engine's video-ratio delegate and meeting handler, so the engine routes ratio
 * changes and meeting-call events here. The constructor is private, so create is the only way to
 * build one.
 */
public class MeetingService extends BaseService implements VoipCallEngine.VideoRatioDelegate, VoipCallEngine.MeetingCallHandler {

    static final String TAG = Logger.getTag(MeetingService.class);


    /**
     * Engine that carries the meeting's audio or video call. It is null until setCallService and
     * after release. The create and join methods refuse with SDK_CALL_BUSY while it is null or
     * already running a call.
     */
    VoipCallEngine callService;

    /**
     * Kind of call the engine runs for the current meeting, set by setRunningType before a create
     * or join. dispatchMeetingEvent and getMeetingRunningType read it to decide whether engine
     * events belong to a meeting.
     */
    VoipCallEngine.RunningType runningType;

    /**
     * Maps the serial or call id of a native request to its entry. Entries are added after each
     * successful native call and removed by takeMeetingEntry, on the native callback thread, so
     * the map is synchronized.
     */
    private final Map<Integer, MeetingEntry> meetingEntries = Collections.synchronizedMap(new LinkedHashMap<Integer, MeetingEntry>());

    /**
     * When false, a status-200 create reply (events 1 and 7) is not joined; it goes to
     * notifyMultiMeetingError as is. Each createMultiMeeting overwrites it, and release resets it
     * to true.
     */
    private boolean isAutoJoin = true;

    /**
     * Meeting id exposed to the UI: either the raw number given to joinMeeting or the id built by
     * MeetingIdCache.buildCallId after an auto-join. It is stamped on video ratio updates and used
     * as the fallback meeting number on dismiss.
     */
    String callId;
    /**
     * Id returned by makeCallInternal for the engine call carrying the meeting. It is non-empty
     * only while that call is recorded, and releaseServiceCall clears it.
     */
    private String serviceCallId;
    protected UiCallback uiCallback;
    protected RemoteCallback remoteCallback;

    /**
     * -1 means no meeting. joinMeeting sets it to the hash of serviceCallId; an auto-join sets it
     * to the native serial of the create reply.
     */
    int serialNum = -1;


    /**
     * Handles event-9 meeting notifications. create wires it with a MeetingMessageListener, and
     * release releases it.
     */
    MeetingMessageProcessor messageProcessor;

    /**
     * Posts ThirdMessageTask and CallEventTask off the native callback thread. release quits its
     * looper and nulls the field.
     */
    private ECHandlerHelper handler = new ECHandlerHelper();

    private MeetingService(Context context) {
        super(context);
    }

    /**
     * Clears the native video window bound to a member and returns the native status. A non-empty
     * account becomes the display-view key prefix$account, the same key requestMemberVideo binds.
     * An empty or null account is passed unchanged.
     */
    public static int resetVideoMeeting(String account) {
        String displayView = account;
        if (!StringUtils.isEmpty(account)) {
            displayView = AccountInfo.getMemberPrefix() + "$" + account;
        }
        int ret = IMeetingNativeInterface.resetVideoMeetingWindow(displayView, null);
        Logger.debug(TAG, "reset video meeting account %s , window %s  , ret %d", displayView, null, ret);
        return ret;
    }

    /**
     * Sets the video address first, then requests the member's video with the trimmed meeting
     * number and the prefixed display-view key. The untrimmed number appears only in the log.
     * Empty strings fill the ip and port arguments.
     */
    public static int requestMemberVideo(String meetingNo, String meetingPwd, String account, String videoMeetingAddr, int ssrc) {
        IMeetingNativeInterface.setVideoMeetingAddr(videoMeetingAddr);
        String meetingNoTemp = trimMeetingNo(meetingNo);
        String displayView = account;
        if (!StringUtils.isEmpty(account)) {
            displayView = AccountInfo.getMemberPrefix() + "$" + account;
        }
        int ret = IMeetingNativeInterface.requestMemberVideo(meetingNoTemp, meetingPwd, displayView, account, videoMeetingAddr, ssrc, "", "");
        // 不输出会议密码原文
        Logger.debug(TAG, "request member Video frame , meetingNo %s , meetingPwd %s " +
                ", account %s   displayView %s  ,ip %s , port %d ,ret %d ", meetingNo, "***", displayView, displayView, videoMeetingAddr, ssrc, ret);
        return ret;
    }


    /**
     * Unlike requestMemberVideo, this passes the meeting number untrimmed and uses the bare
     * account as both display view and account. The caller's ip and port are passed along.
     */
    public static int requestMemberVideoWithParams(String meetingNo, String meetingPwd, String account, String videoMeetingAddr, int ssrc, String ip, String port) {
        IMeetingNativeInterface.setVideoMeetingAddr(videoMeetingAddr);
        return IMeetingNativeInterface.requestMemberVideo(meetingNo, meetingPwd, account, account, videoMeetingAddr, ssrc, ip, port);
    }


    /**
     * Removes and returns the entry stored for a serial, or null. The native reply can arrive on
     * the callback thread before the requesting method has put its entry, because the put follows
     * the native call. So it polls: up to 11 misses with a 300 ms sleep each, about 3.3 s in all,
     * blocking the callback thread meanwhile.
     */
    private MeetingEntry takeMeetingEntry(int serial) {
        int retry = 0;
        while (retry <= 10) {
            if (meetingEntries.containsKey(serial)) {
                break;
            } else {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interrupt is logged and counts as one retry.
                    e.printStackTrace();
                }
                retry++;
                Logger.warn(TAG, "[getServiceCallback] retry: " + retry);
            }
        }

        // The map is read once more after the loop, so an entry that appeared during the last
        // sleep is still taken.
        MeetingEntry entry = meetingEntries.get(serial);
        if (entry != null) {
            meetingEntries.remove(serial);
            Logger.warn(TAG, "Meeting entry size %d", meetingEntries.size());
        }
        return entry;
    }

    /**
     * Context a request leaves for its native reply. Each constructor fills only the fields its
     * reply case reads: the meeting type for create and queries, the number and a second string
     * for delete and dismiss, or the mic flag for intercom mic control.
     */
    public static final class MeetingEntry {

        public MeetingEntry(ECMeetingManager.ECMeetingType meetingType) {
            this.meetingType = meetingType;
        }

        /**
         * deleteMeetingMember passes the removed member's number as password, and event 6 requires
         * that field to be non-null. dismissMeeting passes null here.
         */
        public MeetingEntry(String meetingNo, String password) {
            this.meetingNo = meetingNo;
            this.meetingPwd = password;
        }

        public MeetingEntry(boolean micFlag) {
            this.micOn = micFlag;
        }

        ECMeetingManager.ECMeetingType meetingType;

        String meetingNo;
        String meetingPwd;
        boolean micOn;
    }

    /**
     * The descriptor (ILjava/lang/String;II)V matches onMeetingServiceCallback(int, String, int,
     * int), so changing that method's parameters breaks the native call into it. The message
     * processor is given this service and a listener built on it before the service is returned.
     */
    public static MeetingService create(Context context) {
        MeetingService service = new MeetingService(context);
        //!!!注意，这里jni文件中的onMeetingServiceCallback函数 会决定本函数的回调函数，不能随便修改名字
        IMeetingNativeInterface.setMeetingCallBackParams(service, "onMeetingServiceCallback", "(ILjava/lang/String;II)V");
        service.messageProcessor = new MeetingMessageProcessor(service);
        service.messageProcessor.setListener(new MeetingMessageListener(service));
        return service;
    }

    /**
     * Forwards a speak or listen state change and returns the native string unparsed. Nothing is
     * stored in meetingEntries, so event 259 is reported by serial and status only.
     */
    public static String setMemberSpeakListen(String account, int state, String meetingNo, int meetingType, boolean isForbidToLoggerSpeak) {
        Logger.debug(TAG, "setMemberSpeakListen for account %s  ,state %d ,meetingNum %s", account, state, meetingNo);
        return IMeetingNativeInterface.setMemberSpeakListen(meetingType, meetingNo, account, isForbidToLoggerSpeak, state);
    }

    /**
     * Invites with both transfer flags true and empty strings for the three trailing fields. The
     * event-5 reply is forwarded without an entry, so none is stored.
     */
    public static String inviteMembers(String meetingNo, String[] members, boolean isAutoClose) {
        Logger.debug(TAG, "inviteMembersJoinToMeeting meetingNo =%s,members =%s", meetingNo, members);
        return IMeetingNativeInterface.inviteJoinMultiMediaMeeting(meetingNo, buildMembersJson(members, isAutoClose), true, true, "", "", "");
    }

    /**
     * Same as inviteMembers, but fills the inviter, meeting name and phone from the caller through
     * StringUtils.safeString.
     */
    public static String inviteMembersWithNames(String meetingNo, String[] members, boolean isAutoClose, String invitePerson, String meetingName, String phone) {

        return IMeetingNativeInterface.inviteJoinMultiMediaMeeting(meetingNo, buildMembersJson(members, isAutoClose), true, true,
                StringUtils.safeString(invitePerson)
                , StringUtils.safeString(meetingName)
                , StringUtils.safeString(phone));
    }

    /**
     * Lets the caller set both transfer flags and the three trailing strings, each passed through
     * safeString.
     */
    public static String inviteMembersFull(String meetingNo, String[] members, boolean isAutoClose, boolean isTransfer, boolean isJoinTransfer, String isForceFullUrl, String inviteInfo, String inviteName) {
        Logger.debug(TAG, "inviteMembersJoinToMeeting meetingNo =%s,members =%s", meetingNo, members);
        return IMeetingNativeInterface.inviteJoinMultiMediaMeeting(meetingNo, buildMembersJson(members, isAutoClose), isTransfer, isJoinTransfer,
                StringUtils.safeString(isForceFullUrl),
                StringUtils.safeString(inviteInfo),
                StringUtils.safeString(inviteName));
    }


    /**
     * Builds {"members":[{"useracc":acc,"isvoip":n},...]}, where n is 0 when isAutoClose is true
     * and 1 otherwise. For example, ["a","b"] with isAutoClose false gives two objects, each with
     * isvoip 1. A JSONException yields an empty string. members must be non-null.
     */
    private static String buildMembersJson(String[] members, boolean isAutoClose) {
        String result = "";
        try {
            JSONArray mArray = new JSONArray();
            for (String mAccount : members) {
                JSONObject mJson = new JSONObject();
                mJson.put("useracc", mAccount);
                mJson.put("isvoip", isAutoClose ? 0 : 1);
                mArray.put(mJson);
            }
            JSONObject mArrayJson = new JSONObject();
            mArrayJson.put("members", mArray);
            result = mArrayJson.toString();
            Logger.debug(TAG, "result " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reports a failed or unjoined create reply and drops the entry for its serial. With no
     * callback, nothing is reported and the entry stays. A RemoteException also leaves the entry
     * in place.
     */
    private void notifyMultiMeetingError(int serial, int errorCode, String meetingNo) {
        if (remoteCallback == null) {
            Logger.error(TAG, "notify remote error , IMeetingServiceCallback null");
            return;
        }
        try {
            remoteCallback.onMultiMeetingCallback(serial, errorCode, meetingNo);
            Logger.debug(TAG, "onMultiMeetingCallback error %d meetingNo %s", errorCode, meetingNo);
            meetingEntries.remove(serial);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on onMultiMeetingCallback");
        }
    }

    /**
     * 截取会议号的有效部分
     */

    private static String trimMeetingNo(String meetingNo) {
        String meetingNoTemp = meetingNo;
        // A number of 30 or more characters keeps indices 14 to 29, which is 16 characters. One of
        // 22 to 29 characters keeps indices 14 to 21, which is 8 characters. Shorter numbers pass
        // unchanged; for example, a 25-character number yields its indices 14 through 21.
        // meetingNo must be non-null.
        if (meetingNo.length() >= 30) {
            meetingNoTemp = meetingNo.substring(14, 30);
        } else if (meetingNo.length() >= 22) {
            meetingNoTemp = meetingNo.substring(14, 22);
        }
        return meetingNoTemp;
    }

    /**
     * Passes straight to native; the result string is returned unparsed and no entry is stored, so
     * the event 10/11 reply carries only its serial.
     */
    public static String obtainVideo(boolean isRequestVideo, String meetingNo) {
        return IMeetingNativeInterface.obtainVideo(isRequestVideo, meetingNo);
    }

    /**
     * Maps a meeting type to the engine running type: voice to chat room, intercom to intercom,
     * video to video conference. Any other type only logs and leaves runningType as it was.
     */
    private void setRunningType(ECMeetingManager.ECMeetingType meetingType) {
        if (meetingType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
            this.runningType = VoipCallEngine.RunningType.RUNNING_TYPE_CHAT_ROOM;
        } else if (meetingType == ECMeetingManager.ECMeetingType.MEETING_INTERCOM) {
            this.runningType = VoipCallEngine.RunningType.RUNNING_TYPE_INTERCOM;
        } else if (meetingType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO) {
            this.runningType = VoipCallEngine.RunningType.RUNNING_TYPE_VIDEO_CONFERENCE;
        } else {
            Logger.debug(TAG, "put call service running error , meetingType %s , running type %s", meetingType, runningType);
            return;
        }
        Logger.debug(TAG, "put call service running type %s", runningType);
    }

    /**
     * Places the engine call that carries a meeting's media and returns whether a call id came
     * back. The service cache is cleared, and re-keyed from a non-empty password, before dialing.
     * This service is installed as meeting handler so engine events reach dispatchMeetingEvent. A
     * number known to MeetingIdCache is swapped for its original id before dialing.
     */
    private boolean joinCallService(String meetingNo, String password, ECMeetingManager.ECMeetingType meetingType) {
        if (callService == null || StringUtils.isEmpty(meetingNo)) {
            return false;
        }

        CallServiceCache.clear();
        if (!StringUtils.isEmpty(password)) {
            CallServiceCache.resolveCacheKey(password);
        }

        if (callService != null) {
            callService.setMeetingHandler(this);
        }

        if (!StringUtils.isEmpty(meetingNo)) {
            String originalId = MeetingIdCache.getOriginalId(meetingNo);
            Logger.debug(TAG, "query meeting original id from cache %s , after %s", meetingNo, originalId);
            if (!StringUtils.isEmpty(originalId)) {
                meetingNo = originalId;
            }
        }

        // Only multi-video meetings dial a video call; every other type dials voice.
        ECVoIPCallManager.CallType callType = meetingType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO
                ? ECVoIPCallManager.CallType.VIDEO : ECVoIPCallManager.CallType.VOICE;
        serviceCallId = callService.makeCallInternal(callType, meetingNo, runningType);
        if (!StringUtils.isEmpty(serviceCallId)) {
            return true;
        }

        return false;
    }

    public static String getSdkAccount() {
        return AccountInfo.getUserId();
    }

    /**
     * Ends the meeting's engine call if one is recorded. It returns false when there is no call id
     * or no engine, which exitMeeting reports as failure.
     */
    final boolean releaseServiceCall() {
        boolean ret = false;
        if (!StringUtils.isEmpty(serviceCallId) && callService != null) {
            callService.releaseCall(serviceCallId);
            serviceCallId = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Refuses with SDK_CALL_BUSY unless an engine is set and idle. The native create returns a
     * serial at once; on success a type-only entry is stored under it so the event 1/7 reply can
     * auto-join with the right call type. isAutoJoin is taken from params before the busy check,
     * so it changes even when the create is refused.
     */
    public final String createMultiMeeting(MeetingParams params, ECMeetingManager.ECMeetingType meetingType) {
        String meetingName = StringUtils.safeString(params.getName());
        String meetingPwd = StringUtils.safeString(params.getPassword());
        String account = StringUtils.safeString(params.getAccount());
        String topic = StringUtils.safeString(params.getTopic());
        //会议标题
        String title = StringUtils.safeString(params.getTitle());

        isAutoJoin = params.isAutoJoin();

        Logger.debug(TAG, " createMultiMeetingByType isAutoJoin %b", isAutoJoin);

        if (callService != null && !callService.isCallRunning()) {
            setRunningType(meetingType);
            String key = meetingPwd;
            // Only voice meetings send a key derived from the password through CallServiceCache;
            // other types send the password itself.
            if (!StringUtils.isEmpty(meetingPwd)
                    && meetingType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
                key = CallServiceCache.resolveCacheKey(meetingPwd);
            }

            // Native codes are the enum positions plus one, so the first meeting type and the
            // first mode each map to 1.
            int deviceType = meetingType.ordinal() + 1;
            int videoType = params.getMode().ordinal() + 1;
            String result = IMeetingNativeInterface.createMultimediaMeeting(deviceType, meetingName, key,
                    account, videoType, params.getFrameRate(),
                    params.getQuality(), params.isRecordEnabled(),
                    topic, params.getTimeout(), title);

            CallResult ret = CallResult.parse(result);
            if (ret.isSuccess()) {
                meetingEntries.put(ret.getSerialNum(), new MeetingEntry(meetingType));
            }
            return ret.toJson();
        }
        Logger.error(TAG, "create multi meeting error , Call service in task %s",
                callService != null ? callService.getRunningTypeName() : null);
        return CallResult.errorJson(SdkErrorCode.SDK_CALL_BUSY);
    }

    /**
     * Stores the meeting type under the returned serial because event 2 needs it to choose the
     * member parser and the QueryResult kind.
     */
    public final String queryMeetingMembers(String meetingNo, ECMeetingManager.ECMeetingType meetingType) {
        meetingNo = StringUtils.safeString(meetingNo);
        CallResult result = CallResult.parse(IMeetingNativeInterface.queryMeetingMembers(meetingType.ordinal() + 1, meetingNo));
        if (result.isSuccess()) {
            meetingEntries.put(result.getSerialNum(), new MeetingEntry(meetingType));
        }
        return result.toJson();
    }

    /**
     * Passes !isNotifyRemoved as the native flag. Event 6 drops replies whose entry lacks the
     * second string, so this entry carries phoneNum in that slot next to the meeting number.
     */
    public final String deleteMeetingMember(String meetingNo, ECMeetingManager.ECMeetingType meetingType, String phoneNum, boolean isNotifyRemoved) {

        CallResult result = CallResult.parse(IMeetingNativeInterface.deleteMemberMultiMediaMeeting(meetingType.ordinal() + 1, meetingNo, phoneNum, !isNotifyRemoved));
        if (result.isSuccess()) {
            meetingEntries.put(result.getSerialNum(), new MeetingEntry(meetingNo, phoneNum));
        }
        return result.toJson();
    }

    /**
     * Sends no native meeting request: the engine call is placed at once. A reply string
     * "retvalue:0, serialNum:<hash of the call id>" is built and run through CallResult, so
     * callers get the same JSON shape as other requests. A failed join is reported as
     * SDK_CALL_BUSY like a busy engine.
     */
    public final String joinMeeting(String meetingNo, String password, ECMeetingManager.ECMeetingType meetingType) {

        String meetingNoTemp = StringUtils.safeString(meetingNo);
        password = StringUtils.safeString(password);
        if (callService != null && !callService.isCallRunning()) {
            setRunningType(meetingType);
            String result;
            if (joinCallService(meetingNoTemp, password, meetingType)) {
                this.callId = meetingNo;
                this.serialNum = serviceCallId.hashCode();
                result = new StringBuilder().append("retvalue:").append(0).append(", serialNum:").append(serialNum).toString();
                return CallResult.parse(result).toJson();
            }


        }
        Logger.error(TAG, "join meeting error , Call service in task %s", callService != null ? callService.getRunningTypeName() : callService);
        return CallResult.errorJson(SdkErrorCode.SDK_CALL_BUSY);
    }

    /**
     * Stores the requested mic state so event 8 can report it with the reply.
     */
    public final String controlInterphoneMic(boolean isMicOpen, String meetingNo) {
        CallResult result = CallResult.parse(IMeetingNativeInterface.controlInterphoneMic(isMicOpen, meetingNo));
        if (result.isSuccess()) {
            meetingEntries.put(result.getSerialNum(), new MeetingEntry(isMicOpen));
        }
        return result.toJson();
    }

    /**
     * Uses the same busy check as createMultiMeeting. The running type is set to intercom before
     * the native call, and an intercom-typed entry is stored under the returned serial.
     */
    public final String createInterphoneMeeting(String[] members, int displayScale) {

        if (callService == null || callService.isCallRunning()) {
            return CallResult.errorJson(SdkErrorCode.SDK_CALL_BUSY);
        }
        setRunningType(ECMeetingManager.ECMeetingType.MEETING_INTERCOM);
        CallResult result = CallResult.parse(IMeetingNativeInterface.createInterphoneMeeting(members, displayScale));
        if (result.isSuccess()) {
            meetingEntries.put(result.getSerialNum(), new MeetingEntry(ECMeetingManager.ECMeetingType.MEETING_INTERCOM));
        }
        return result.toJson();
    }

    /**
     * Drops every reference and resets fields to their initial values (serial -1, auto-join on),
     * then quits the handler's looper. Afterwards handleThirdMessage posts nothing, because it
     * checks for the null handler.
     */
    public final void release() {
        callService = null;
        runningType = null;
        if (messageProcessor != null) {
            messageProcessor.release();
            messageProcessor = null;
        }
        uiCallback = null;
        remoteCallback = null;
        context = null;
        if (meetingEntries != null) {
            meetingEntries.clear();
        }
        callId = null;
        serviceCallId = null;
        serialNum = -1;
        isAutoJoin = true;
        if (handler != null) {
            Looper loop = handler.getLooper();
            if (loop != null) {
                loop.quit();
            }
        }
        handler = null;
    }

    /**
     * Also makes this service the engine's ratio delegate, so onRatioDispatch receives video ratio
     * changes.
     */
    public final void setCallService(VoipCallEngine callService) {
        this.callService = callService;
        if (this.callService != null) {
            callService.setVideoRatioDelegate(this);
        }
    }

    /**
     * Hands the UI callback to the message processor too, so event-9 notifications reach the same
     * callback.
     */
    public final void setUiCallback(UiCallback callback) {
        this.uiCallback = callback;
        if (this.messageProcessor != null) {
            this.messageProcessor.setUiCallback(callback);
        }
    }

    public final void setRemoteCallback(RemoteCallback callback) {
        this.remoteCallback = callback;
    }

    /**
     * The work is posted to the handler thread. The sender is recorded in SdkContext even when the
     * handler is gone.
     */
    protected final void handleThirdMessage(String body, String fromAccount) {
        if (handler != null) {
            handler.postRunnOnThead(new ThirdMessageTask(this, fromAccount, body));
        }
        SdkContext.recordMessage(fromAccount);
    }

    @Override
    public final boolean dispatchMeetingEvent(int event, int result) {
        if (runningType != null && runningType != VoipCallEngine.RunningType.RUNNING_TYPE_NONE
                && runningType != VoipCallEngine.RunningType.RUNNING_TYPE_VoIP) {

            handler.postRunnOnThead(new CallEventTask(this, event, result));
            return true;

        } else if (event == 6) {
            IMeetingNativeInterface.releaseVideoConference();
        }
        return false;
    }

    /**
     * The result depends only on whether an engine call was recorded. The meeting type is only
     * logged, and no native exit request is sent.
     */
    public final boolean exitMeeting(ECMeetingManager.ECMeetingType meetingType) {
        Logger.debug(TAG, "exit meeting type %s ", meetingType);
        boolean ret = releaseServiceCall();
        if (ret) {
            Logger.debug(TAG, "exit meeting success mServiceCallId %s , mInnerCallRunningType %s", serviceCallId, runningType);
        } else {
            Logger.error(TAG, "exit meeting error mServiceCallId %s , mCallServiceImpl %s ", serviceCallId, callService);
        }
        return ret;
    }

    @Override
    public final boolean onRatioDispatch(VideoRatio ratio) {
        if (ratio == null) {
            Logger.error(TAG, "handle video ration change fail , sRatio null");
            return false;
        }

        if (uiCallback == null) {
            Logger.error(TAG, "notify video ratio change fail callback null");
            return false;
        }

        try {

            if (callId != null) {
                ratio.setCallId(callId);
            }

            uiCallback.onVideoRatioChanged(ratio);

            Logger.debug(TAG, "notify video ratio change success");

        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on VideoRatioChanged");
        }
        return true;
    }

    /**
     * Mirrors requestMemberVideo with the same trimmed number and prefixed display-view key, so it
     * targets the view that request bound. The native status is reported at once as a cancel
     * (request false), passed in the serial slot, and returned whether or not that report
     * succeeds.
     */
    public final int cancelMemberVideo(String meetingNo, String meetingPwd, String account, String videoMeetingAddr, int ssrc) {
        String meetingNoTemp = trimMeetingNo(meetingNo);
        String displayView = account;
        if (!StringUtils.isEmpty(account)) {
            displayView = AccountInfo.getMemberPrefix() + "$" + account;
        }
        int ret = IMeetingNativeInterface.stopMemberVideo(meetingNoTemp, meetingPwd, displayView, videoMeetingAddr, ssrc);
        // 不输出会议密码原文
        Logger.debug(TAG, "cancel request member Video frame , meetingNo %s , meetingPwd %s , account %s  ,ret %d",
                meetingNo, "***", displayView, ret);
        if (remoteCallback == null) {
            Logger.error(TAG, "notify remote error , callback null");
            return ret;
        }

        try {

            remoteCallback.onObtainMemberVideoFrameCallback(ret, false, meetingNoTemp, displayView);

        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on onObtainMemberVideoFrameCallback");
        }
        return ret;
    }

    @Override
    public final VoipCallEngine.RunningType getMeetingRunningType() {
        if (runningType != null && !StringUtils.isEmpty(callId)) {
            return runningType;
        }
        return VoipCallEngine.RunningType.RUNNING_TYPE_NONE;
    }

    /**
     * Stores the meeting number so event 3 can name the meeting when the reply's result is empty.
     */
    public final String dismissMeeting(String meetingNo, ECMeetingManager.ECMeetingType meetingType) {
        CallResult result = CallResult.parse(IMeetingNativeInterface.dismissMultiMediaMeeting(meetingType.ordinal() + 1, meetingNo));
        if (result.isSuccess()) {
            meetingEntries.put(result.getSerialNum(), new MeetingEntry(meetingNo, null));
        }
        return result.toJson();
    }

    /**
     * The stored type lets event 4 choose how MeetingIdCache parses the list.
     */
    public final String queryMeetings(String account, ECMeetingManager.ECMeetingType meetingType) {
        CallResult result = CallResult.parse(IMeetingNativeInterface.queryMultiMediaMeetings(meetingType.ordinal() + 1, account));

        if (result.isSuccess()) {
            meetingEntries.put(result.getSerialNum(), new MeetingEntry(meetingType));
        }

        return result.toJson();
    }

    /**
     * 会议回调，由 JNI 层按名称调用
     *
     * @param event        事件类型
     * @param result       回调消息内容
     * @param errorCode    状态码
     * @param serialNumber 请求的流水号
     */
    public void onMeetingServiceCallback(int event, String result, int errorCode, int serialNumber) {
        // 第三方平台信息中含有密钥，不输出原文
        Logger.debug(TAG, "MeetingCoreService:: event %d , message %s , state %d , serialNumber %d ", event,
                event == 90025 ? "***" : result, errorCode, serialNumber);
        // Each case reports one kind of native reply. Cases needing request context call
        // takeMeetingEntry, which may block for about 3.3 s. Most cases log and return early when
        // remoteCallback is null.
        switch (event) {
            // Create replies (event 1) fall through to event 7 and share its handling.
            case 1://事件：创建会议

            case 7: {
                Logger.debug(TAG, " onPrepareCallMeeting isAutoJoin %b", isAutoJoin);
                // Auto-join runs only on status 200 with auto-join on and an engine set. Every
                // other combination reaches notifyMultiMeetingError with the native status.
                if (errorCode == 200
                        && isAutoJoin
                        && callService != null) {

                    MeetingEntry entry = takeMeetingEntry(serialNumber);
                    // A missing entry ends here without any report to the remote side.
                    if (entry == null) {
                        Logger.error(TAG, "onPrepareCallMeeting un know meeting type ");
                        return;
                    }

                    entry.meetingNo = result;

                    // When the entry has a type, callId is built from it and the returned meeting
                    // number; otherwise the number itself is used.
                    callId = entry.meetingType != null ? MeetingIdCache.buildCallId(entry.meetingType, result) : result;
                    // The returned number is dialed with no password, so joinCallService only
                    // clears the service cache.
                    if (joinCallService(result, null, entry.meetingType)) {
                        this.serialNum = serialNumber;
                        // The entry taken above is put back under the same serial, so it stays in
                        // the map after a successful auto-join.
                        meetingEntries.put(this.serialNum, entry);
                        return;
                    } else {
                        Logger.error(TAG, "fetch call error ");
                    }
                }
                //创建会议失败
                notifyMultiMeetingError(serialNumber, errorCode, result);
            }
            break;
            case 2: {//事件：获取成员列表
                if (remoteCallback == null) {
                    Logger.error(TAG, "notify remote error , callback null");
                    return;
                }

                // The meeting type picks the parser and the QueryResult kind. A missing entry or
                // type drops the reply unreported.
                MeetingEntry entry = takeMeetingEntry(serialNumber);
                if (entry == null ||
                        entry.meetingType == null) {
                    Logger.error(TAG, "meeting type error on QueryMeetingMembers ");
                    return;
                }

                ECMeetingManager.ECMeetingType meetingType = entry.meetingType;
                List memberList = MemberListParser.parseMembers(meetingType, result);
                QueryResult qr = QueryResult.forType(meetingType);
                // When forType gives null, null is sent to the callback along with the status.
                if (qr != null) {
                    qr.setItems(memberList);
                }

                try {
                    remoteCallback.onQueryMembersCallback(serialNumber, errorCode, qr);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on onInviteMemberCallback");
                }
            }
            break;
            case 3: {//事件：解散会议

                // A successful dismiss ends this side's engine call before the callback check, so
                // the call ends even when no remote callback is set.
                if (errorCode == 200) {
                    //exit meeting
                    releaseServiceCall();
                }

                if (remoteCallback == null) {
                    Logger.error(TAG, "notify ui error , callback null");
                    return;
                }

                try {
                    MeetingEntry entry = takeMeetingEntry(serialNumber);
                    // An empty result falls back to the meeting number from dismissMeeting's
                    // entry, then to the current callId.
                    if (StringUtils.isEmpty(result)) {
                        if (entry != null) {
                            result = entry.meetingNo;
                        } else {
                            result = this.callId;
                        }
                    }
                    remoteCallback.onMultiMeetingDismissCallback(serialNumber, errorCode, result);
                    meetingEntries.remove(serialNumber);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on onMultiMeetingDismissCallback");
                }
            }
            break;
            case 4: {//事件：获取会议列表
                if (remoteCallback == null) {
                    Logger.error(TAG, "notify ui error , callback null ");
                    return;
                }

                MeetingEntry entry = takeMeetingEntry(serialNumber);
                if (entry == null ||
                        entry.meetingType == null) {
                    Logger.error(TAG, "handleQueryMeetings fail type null");
                    return;
                }
                ECMeetingManager.ECMeetingType meetingType = entry.meetingType;
                List meetingResult = null;
                long time = StringUtils.getCurrentTime();
                // Only status-200 replies are parsed; otherwise null goes to the callback with the
                // status.
                if (errorCode == 200) {
                    meetingResult = MeetingIdCache.parseMeetingList(meetingType, result);
                }
                Logger.info(TAG, "end parser meeting and change meetingNo %d ", StringUtils.getCurrentTime() - time);

                try {
                    remoteCallback.onQueryMeetingsCallback(serialNumber, errorCode, meetingResult);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on onQueryMeetingsCallback");
                }
            }
            break;
            case 5: {//事件：添加成员

                if (remoteCallback == null) {
                    Logger.error(TAG, "notify remote error , callback null");
                    return;
                }
                try {
                    // Invite replies need no entry: the result string is forwarded as is.
                    remoteCallback.onInviteMemberCallback(serialNumber, errorCode, result);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on onInviteMemberCallback");
                }

            }
            break;
            case 6: {//事件：移除成员

                if (remoteCallback == null) {
                    Logger.error(TAG, "notify ui error , callback null");
                    return;
                }

                try {
                    MeetingEntry entry = takeMeetingEntry(serialNumber);
                    // Only entries stored by deleteMeetingMember carry the second field, so
                    // replies without one are dropped unreported.
                    if (entry == null
                            || entry.meetingPwd == null) {
                        Logger.error(TAG, "onMultiMeetingRemoveMember remove meeting member fail");
                        return;
                    }

                    // An empty result is replaced by the stored meeting number when there is one.
                    if (StringUtils.isEmpty(result)) {
                        if (entry.meetingNo != null) {
                            result = entry.meetingNo;
                        }
                    }
                    remoteCallback.onMultiMeetingRemoveMember(serialNumber, errorCode, result);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on onMultiMeetingDismissCallback");
                }
            }
            break;
            case 8: {//事件：对讲控麦

                if (remoteCallback == null) {
                    Logger.error(TAG, "notify remote error , callback null");
                    return;
                }

                try {
                    MeetingEntry entry = takeMeetingEntry(serialNumber);
                    // Reports true when no entry is found for the serial.
                    boolean flag = true;
                    if (entry != null) {
                        flag = entry.micOn;
                    }
                    remoteCallback.onInterPhoneControlMicCallback(serialNumber, errorCode, flag, result);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on onInterPhoneControlMicCallback");
                }
            }
            break;
            case 9://事件：接收的会议信息通知
                if (messageProcessor == null) {
                    Logger.error(TAG, "send receive meeting msg error mMeetingMessageProcessor null");
                    return;
                }
                // The notification is passed on with its serial. The processor reports through the
                // UI callback given by setUiCallback.
                messageProcessor.handleMessage(serialNumber, result);
                break;
            case 10:
            case 11: {//事件：会议层面视屏直播帧回调
                // Event 10 is reported with coverFrame true and event 11 with false.
                final boolean coverFrame = event == 10;

                if (remoteCallback == null) {
                    Logger.error(TAG, "notify ui error , callback null");
                    return;
                }
                try {
                    remoteCallback.onObtainVideoFrameCallback(serialNumber, errorCode, coverFrame);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on onObtainVideoFrameCallback");
                }
            }
            break;
            case 12:
            case 13: {//事件：请求或取消请求与会成员视频直播帧回调

                // Event 12 marks a request and event 13 a cancel.
                final boolean request = event == 12;

                // A zero serial is reported as 200.
                if (serialNumber == 0) {
                    serialNumber = 200;
                }

                if (StringUtils.isEmpty(result)) {
                    Logger.error(TAG, "obtain member video frame callback error .");
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    String meetingNo = null;
                    // Missing keys leave meetingNo or member null.
                    if (object.has("meetingId")) {
                        meetingNo = object.getString("meetingId");
                    }

                    String member = null;
                    if (object.has("sip")) {
                        member = object.getString("sip");
                    }

                    member = AddressParser.parse(member).address;
                    RemoteCallback callback = remoteCallback;
                    if (callback == null) {
                        Logger.error(TAG, "notify remote error , callback null");
                        return;
                    }
                    // A member equal to the one stored under "member" by a 90025/601 message is
                    // routed to onThirdRouterCallback and is not reported as a member video frame.
                    if (member.equalsIgnoreCase(CallIdRegistry.get("member"))) {//来自第三方的消息
                        try {
                            callback.onThirdRouterCallback(serialNumber);
                            Logger.debug(TAG, "cancel or request member video router to third callback");
                            return;
                        } catch (RemoteException e) {
                            Logger.error(TAG, e, "get RemoteException on third ");
                            return;
                        }
                    }

                    try {

                        callback.onObtainMemberVideoFrameCallback(serialNumber, request, meetingNo, member);

                    } catch (RemoteException e) {
                        Logger.error(TAG, e, "get RemoteException on onObtainMemberVideoFrameCallback");
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, e, "get JSONException");
                }
            }
            break;
            case 259://事件：会议管理端发送禁止成员发言或解除禁止成员发言回调

                if (remoteCallback == null) {
                    Logger.error(TAG, "notify ui error , callback null ");
                    return;
                }

                try {

                    remoteCallback.onSetMemberSpeakCallback(serialNumber, errorCode);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException on handleSetMemberSpeak");
                }
                break;
            case 90025://事件：第三方平台信息
                // Empty messages are ignored without notifying the engine.
                if (!StringUtils.isEmpty(result)) {
                    String who = "";
                    String sip = "";
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("who")) {
                            who = object.getString("who");
                        }
                        // For 601 and 602, sip is the text after a '$' at index 6 or 8. For
                        // example, a who of length 12 with '$' at index 6 gives its last 5
                        // characters. A '$' anywhere else leaves sip empty.
                        if (errorCode == 601 || errorCode == 602) {

                            int beginIndex = who.indexOf("$");
                            if (beginIndex == 6 && who.length() > 7) {
                                sip = who.substring(beginIndex + 1);
                            } else if (beginIndex == 8 && who.length() > 9) {
                                sip = who.substring(beginIndex + 1);
                            }

                        }
                        // Only 601 stores state. Every message that parses without a JSONException
                        // is then passed to the engine through notifyCallEvent, whatever its
                        // status.
                        switch (errorCode) {
                            case 601:
                                // getString throws for a missing key, so all five fields must be
                                // present. The JSONException skips the registry writes and the
                                // engine notification that follow.
                                String receiverPrefix = StringUtils.safeString(object.getString("receiverprefix"));
                                MemberListParser.setReceiverPrefix(receiverPrefix);
                                String roomId = StringUtils.safeString(object.getString("roomid"));
                                String videoSource = StringUtils.safeString(object.getString("videosource"));

                                String crypto = StringUtils.safeString(object.getString("crypto")); //算法
                                String cryptokey = StringUtils.safeString(object.getString("cryptokey"));//秘钥

                                receiverPrefix = StringUtils.safeString(object.getString("receiverprefix"));
                                // A videosource of the form host:port is split: the host is stored
                                // as videoSource and the port as port. Without exactly one colon
                                // the whole string is kept and port is 0.
                                String[] srcSsrc = videoSource.split("\\:");
                                int receiverPort = 0;
                                if (srcSsrc != null && srcSsrc.length == 2) {
                                    videoSource = srcSsrc[0];
                                    receiverPort = Integer.parseInt(srcSsrc[1]);
                                }

                                // Room ids longer than 30 characters are cut to their first 30.
                                if (roomId.length() > 30) {
                                    roomId = roomId.substring(0, 30);
                                }
                                CallIdRegistry.put("roomid", roomId);
                                CallIdRegistry.put("crypto", crypto);
                                CallIdRegistry.put("cryptokey", cryptokey);
                                CallIdRegistry.put("port", String.valueOf(receiverPort));

                                // Events 12 and 13 compare against this stored member to route
                                // third-party video replies.
                                CallIdRegistry.put("member", sip);
                                CallIdRegistry.put("videoSource", videoSource);
                                CallIdRegistry.put("receiverprefix", receiverPrefix);

                                break;
                        }
                        if (callService != null) {
                            callService.notifyCallEvent(result, errorCode);
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, e, "get RemoteException on logicThirdMessage");
                    }
                }
                break;
        }
    }
}
