/*
 * Turns a native meeting notification, given as JSON text, into the ECMeetingMsg subtype that
 * matches its meeting type and message type, then hands it to the local listener and then to the
 * remote UiCallback. handleMessage is the entry point. parse picks the intercom branch or the
 * voice branch and fills the model, and toArray reads its member lists. The listener and callback
 * are set separately and are all cleared by release. After release, notifications are still parsed
 * but reach no one.
 */
package com.yuntongxun.ecsdk.core.call.meeting;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.call.MeetingMessageListener;
import com.yuntongxun.ecsdk.core.call.MeetingService;
import com.yuntongxun.ecsdk.core.groupcallback.UiCallback;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneControlMicMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneCutMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneExitMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneInviteMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneJoinMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneOverMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneReleaseMicMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingCutMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMemberForbidOpt;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingTransformMemberMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a native meeting notification into its model, tells the service's listener, then the
 * caller. A notification is JSON: "meetingType" (the type's ordinal plus one), "msgType" (the
 * model's type name), "meetingNo" and the model's fields ("who", "whos", "inviter", "from",
 * "time", "code", "mobile", "canSpeak", "canListen", "userdate", "memType", "confRole").
 */
public class MeetingMessageProcessor {

    private static final String TAG = Logger.getTag(MeetingMessageProcessor.class);

    private MeetingService service;
    private MeetingMessageListener listener;
    private UiCallback uiCallback;

    public MeetingMessageProcessor(MeetingService service) {
        this.service = service;
    }

    public void setListener(MeetingMessageListener listener) {
        this.listener = listener;
    }

    public void setUiCallback(UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Once these are null, handleMessage still parses each notification, but both null checks skip
     * delivery, so the message is dropped without a log entry.
     */
    public void release() {
        service = null;
        listener = null;
        uiCallback = null;
    }

    /**
     * The serial is used only in log text. Malformed JSON, a missing required key or an unknown
     * msgType name (valueOf throws IllegalArgumentException) is logged and the notification is
     * dropped, so neither receiver is told.
     */
    public void handleMessage(int serial, String body) {
        ECMeetingMsg msg;
        try {
            msg = parse(new JSONObject(body));
        } catch (JSONException e) {
            Logger.error(TAG, e, "meeting notification " + serial);
            return;
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, e, "meeting notification type " + serial);
            return;
        }
        // The local listener always runs before the remote callback, so a failure reaching the
        // remote side never keeps the listener from seeing the message.
        if (listener != null) {
            listener.onMeetingMsg(msg);
        }
        // A RemoteException means the callback's process could not be reached. It is logged only,
        // and the notification is not retried.
        try {
            if (uiCallback != null) {
                uiCallback.onReceiveMeetingMsg(msg);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "onReceiveMeetingMsg");
        }
    }

    private static ECMeetingMsg parse(JSONObject json) throws JSONException {
        // meetingType is one-based: a value of 1 picks values()[0], the first declared constant,
        // and 2 picks the second.
        ECMeetingManager.ECMeetingType type = ECMeetingManager.ECMeetingType.values()[json.getInt("meetingType") - 1];
        // optString gives "" when "who" is absent. The value is read once here and shared by every
        // branch that needs a single member.
        String who = json.optString("who");
        ECMeetingMsg msg;
        // Only the intercom type takes this branch. Every other meeting type is parsed as a voice
        // meeting message.
        if (type == ECMeetingManager.ECMeetingType.MEETING_INTERCOM) {
            switch (ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.valueOf(json.getString("msgType"))) {
                case INVITE:
                    ECInterPhoneInviteMsg invite = new ECInterPhoneInviteMsg();
                    invite.setFrom(json.optString("from"));
                    invite.setTime(json.optLong("time"));
                    msg = invite;
                    break;
                case JOIN:
                    ECInterPhoneJoinMsg join = new ECInterPhoneJoinMsg();
                    join.setWho(who);
                    msg = join;
                    break;
                case EXIT:
                    ECInterPhoneExitMsg exit = new ECInterPhoneExitMsg();
                    exit.setWho(who);
                    msg = exit;
                    break;
                case CONTROL_MIC:
                    ECInterPhoneControlMicMsg control = new ECInterPhoneControlMicMsg();
                    control.setWho(who);
                    msg = control;
                    break;
                case RELEASE_MIC:
                    ECInterPhoneReleaseMicMsg release = new ECInterPhoneReleaseMicMsg();
                    release.setWho(who);
                    msg = release;
                    break;
                case CUT:
                    msg = new ECInterPhoneCutMsg();
                    break;
                // Any intercom message type not named above becomes an ECInterPhoneOverMsg with no
                // fields beyond the meeting number.
                default:
                    msg = new ECInterPhoneOverMsg();
                    break;
            }
        } else {
            // Both options default to true, so a notification without "canSpeak" or "canListen"
            // means the member may speak and listen. Only JOIN and SPEAK_OPT attach these options.
            ECMeetingMsg.ForbidOptions forbid = new ECMeetingMsg.ForbidOptions();
            forbid.setCanSpeak(json.optBoolean("canSpeak", true));
            forbid.setCanListen(json.optBoolean("canListen", true));
            ECVoiceMeetingMsg voice;
            switch (ECVoiceMeetingMsg.ECVoiceMeetingMsgType.valueOf(json.getString("msgType"))) {
                case JOIN:
                    ECVoiceMeetingJoinMsg join = new ECVoiceMeetingJoinMsg();
                    // A missing "whos" key gives an empty array, not null, through toArray.
                    join.setWhos(toArray(json.optJSONArray("whos")));
                    join.setInviter(json.optString("inviter"));
                    join.setForbid(forbid);
                    voice = join;
                    break;
                case EXIT:
                    ECVoiceMeetingExitMsg exit = new ECVoiceMeetingExitMsg();
                    exit.setWhos(toArray(json.optJSONArray("whos")));
                    voice = exit;
                    break;
                case REMOVE_MEMBER:
                    ECVoiceMeetingRemoveMemberMsg remove = new ECVoiceMeetingRemoveMemberMsg();
                    remove.setWho(who);
                    voice = remove;
                    break;
                case SPEAK_OPT:
                    ECVoiceMeetingMemberForbidOpt speak = new ECVoiceMeetingMemberForbidOpt();
                    speak.setMember(who);
                    speak.setForbid(forbid);
                    voice = speak;
                    break;
                case REJECT:
                    ECVoiceMeetingRejectMsg reject = new ECVoiceMeetingRejectMsg();
                    reject.setWho(who);
                    reject.setCode(json.optInt("code"));
                    voice = reject;
                    break;
                case TRANSFORM_STATE:
                    ECVoiceMeetingTransformMemberMsg transform = new ECVoiceMeetingTransformMemberMsg();
                    transform.setWho(who);
                    transform.setUserdate(json.optString("userdate"));
                    transform.setMem_type(json.optString("memType"));
                    transform.setConfRole(json.optString("confRole"));
                    voice = transform;
                    break;
                case CUT:
                    voice = new ECVoiceMeetingCutMsg();
                    break;
                // Any voice message type not named above becomes an ECVoiceMeetingDeleteMsg.
                default:
                    voice = new ECVoiceMeetingDeleteMsg();
                    break;
            }
            // Applied to every voice message type. It is false when "mobile" is absent.
            voice.setIsMobile(json.optBoolean("mobile"));
            msg = voice;
        }
        // "meetingNo" is required: getString throws JSONException when it is absent, and
        // handleMessage then drops the whole notification. The stored number is what
        // MeetingIdCache.buildCallId makes of it together with the type.
        msg.setMeetingNo(MeetingIdCache.buildCallId(type, json.getString("meetingNo")));
        return msg;
    }

    /**
     * A null array gives a zero-length result. Otherwise the elements are copied in order, one
     * string per element.
     */
    private static String[] toArray(JSONArray array) throws JSONException {
        String[] items = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getString(i);
        }
        return items;
    }
}
