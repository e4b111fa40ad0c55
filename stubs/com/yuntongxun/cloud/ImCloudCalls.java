package com.yuntongxun.cloud;

import com.yuntongxun.ecsdk.SdkErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IM cloud's call signalling: each connected account's media engine attaches
 * as a device; a call rings on the callee's device, and each side's answer, refusal, pause or
 * hang-up reaches the other side's device. A call to a meeting's number joins the meeting
 * (ImCloudMeetings) at once, and its hang-up leaves it. A callback call rings the caller and,
 * once answered, the called account; an invitation to a meeting rings the invited account with a
 * call that joins the meeting once answered. The media itself is not carried.
 */
public class ImCloudCalls {

    private static ImCloudCalls instance;

    /** An account's media engine, told what the other side of its calls does. */
    public interface Device {
        void onIncoming(String callId, String caller, int callType, String userData);

        /** The cloud took the call and looks for the callee. */
        void onProceeding(String callId);

        void onAlerting(String callId);

        void onAnswered(String callId);

        /** The call failed or was refused, for the reason. */
        void onFailed(String callId, int reason);

        void onReleased(String callId);

        /** The other side paused, or resumed, the call. */
        void onPaused(String callId, boolean paused);

        /** The other side sent a DTMF tone. */
        void onDtmf(String callId, char tone);

        /** The other side asks to switch the call to the type (0 voice, 1 video), or answered such a request. */
        void onMediaType(String callId, int callType, boolean request);
    }

    /** Told how a callback call went. */
    public interface Outcome {
        /** @param code 200 once the called account rings, else why the call failed */
        void onOutcome(int code);
    }

    private static class Call {
        String appKey;
        String caller;
        String callee;
        String userData;
        int callType;
        /** the type the last switch request asked for */
        int requested;
        /** While a callback call rings on its caller: the account rung once it answers, and who hears the outcome. */
        String then;
        Outcome outcome;
    }

    /** "appKey/user" -> its device */
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private long lastCallId;

    public static synchronized ImCloudCalls getInstance() {
        if (instance == null) {
            instance = new ImCloudCalls();
        }
        return instance;
    }

    public synchronized void attach(String appKey, String user, Device device) {
        devices.put(appKey + "/" + user, device);
    }

    public synchronized void detach(String appKey, String user) {
        devices.remove(appKey + "/" + user);
    }

    /**
     * Places a call from the caller's device, which is told the call proceeds. It rings on the
     * callee's device and the caller's is told it alerts; a callee that is not connected fails the call with REMOTE_OFFLINE.
     *
     * @return the call's id, or null when the callee is not an account of the app
     */
    public String dial(String appKey, String caller, String callee, int callType, String userData) {
        Device from;
        Device to;
        String callId;
        boolean meeting;
        synchronized (this) {
            meeting = ImCloudMeetings.getInstance().join(callee, caller) == 200;
            if (!meeting && !ImCloud.getInstance().hasAccount(appKey, callee)) {
                return null;
            }
            Call call = new Call();
            call.appKey = appKey;
            call.caller = caller;
            call.callee = callee;
            call.userData = userData;
            call.callType = callType;
            callId = "call" + (++lastCallId);
            calls.put(callId, call);
            from = devices.get(appKey + "/" + caller);
            to = ImCloud.getInstance().isConnected(appKey, callee) ? devices.get(appKey + "/" + callee) : null;
            if (to == null && !meeting) {
                calls.remove(callId);
            }
        }
        if (from != null) {
            from.onProceeding(callId);
        }
        if (meeting) {
            if (from != null) {
                from.onAlerting(callId);
                from.onAnswered(callId);
            }
            return callId;
        }
        if (to == null) {
            if (from != null) {
                from.onFailed(callId, SdkErrorCode.REMOTE_OFFLINE);
            }
            return callId;
        }
        to.onIncoming(callId, caller, callType, userData);
        if (from != null) {
            from.onAlerting(callId);
        }
        return callId;
    }

    /**
     * A callback call: the cloud rings the caller's account and, once it answers, the called one on
     * the same call, as called by the caller. The outcome is told then, or when the caller refuses
     * or is not connected.
     *
     * @return 200, or NO_CALLID when either is not an account of the app
     */
    public int callBack(String appKey, String caller, String called, Outcome outcome) {
        Device to;
        String callId;
        synchronized (this) {
            if (!ImCloud.getInstance().hasAccount(appKey, caller)
                    || !ImCloud.getInstance().hasAccount(appKey, called)) {
                return SdkErrorCode.NO_CALLID;
            }
            Call call = new Call();
            call.appKey = appKey;
            call.callee = caller;
            call.then = called;
            call.outcome = outcome;
            callId = "call" + (++lastCallId);
            calls.put(callId, call);
            to = ImCloud.getInstance().isConnected(appKey, caller) ? devices.get(appKey + "/" + caller) : null;
            if (to == null) {
                calls.remove(callId);
            }
        }
        if (to == null) {
            outcome.onOutcome(SdkErrorCode.REMOTE_OFFLINE);
        } else {
            to.onIncoming(callId, called, 0, null);
        }
        return 200;
    }

    /**
     * An account whose call is in a meeting invites another: the cloud rings the invited account
     * with a call from the meeting's number, which joins the meeting once answered.
     *
     * @return 200; NO_MEETING, NO_RIGHT for an owner whose call is not in the meeting, NO_ACCOUNT,
     *         or REMOTE_OFFLINE for an invited account that is not connected
     */
    public int invite(String appKey, String owner, String meetingNo, String member) {
        int code = ImCloudMeetings.getInstance().checkJoined(meetingNo, owner);
        if (code != 200 || !ImCloud.getInstance().hasAccount(appKey, member)) {
            return code != 200 ? code : ImCloud.NO_ACCOUNT;
        }
        Device to;
        String callId;
        synchronized (this) {
            to = ImCloud.getInstance().isConnected(appKey, member) ? devices.get(appKey + "/" + member) : null;
            if (to == null) {
                return SdkErrorCode.REMOTE_OFFLINE;
            }
            Call call = new Call();
            call.appKey = appKey;
            call.callee = member;
            call.then = meetingNo;
            callId = "call" + (++lastCallId);
            calls.put(callId, call);
        }
        to.onIncoming(callId, meetingNo, 0, null);
        return 200;
    }

    /**
     * The caller of a callback call answers (200) or refuses it: once answered, the called account
     * rings, or a meeting invited to is joined; the outcome of a callback call is told either way.
     *
     * @return whether the call is a callback call or invitation ringing on the user
     */
    private boolean connect(String appKey, String user, String callId, int code) {
        Call call;
        Device to = null;
        boolean joined = false;
        synchronized (this) {
            call = calls.get(callId);
            if (call == null || call.then == null || !call.appKey.equals(appKey) || !user.equals(call.callee)) {
                return false;
            }
            if (code == 200) {
                call.caller = user;
                call.callee = call.then;
                joined = ImCloudMeetings.getInstance().join(call.then, user) == 200;
                to = ImCloud.getInstance().isConnected(appKey, call.then)
                        ? devices.get(appKey + "/" + call.then) : null;
            }
            if (to == null && !joined) {
                calls.remove(callId);
            }
            call.then = null;
        }
        if (call.outcome == null) {
            return true;
        }
        call.outcome.onOutcome(code == 200 && to == null ? SdkErrorCode.REMOTE_OFFLINE : code);
        if (to != null) {
            to.onIncoming(callId, user, 0, null);
        }
        return true;
    }

    /** @return the number of the meeting that the user's call is in, or null for another call */
    public synchronized String getMeeting(String appKey, String user, String callId) {
        Call call = calls.get(callId);
        return call != null && call.appKey.equals(appKey) && user.equals(call.caller)
                && ImCloudMeetings.getInstance().find(call.callee) != null ? call.callee : null;
    }

    /** @return the call's data: its id on the cloud, then what the caller sent; "" for no call */
    public synchronized String getUserData(String callId) {
        Call call = calls.get(callId);
        return call == null ? "" : "servercallid=" + callId + (call.userData == null ? "" : ";" + call.userData);
    }

    /** The callee answers. @return 200, or NO_CALLID for a call that is not ringing on the user */
    public int answer(String appKey, String user, String callId) {
        if (connect(appKey, user, callId, 200)) {
            return 200;
        }
        Device other = peer(appKey, user, callId, true);
        if (other == null) {
            return SdkErrorCode.NO_CALLID;
        }
        other.onAnswered(callId);
        return 200;
    }

    /** The callee refuses; the call ends. @return 200 or NO_CALLID */
    public int reject(String appKey, String user, String callId, int reason) {
        if (connect(appKey, user, callId, reason)) {
            return 200;
        }
        Device other = peer(appKey, user, callId, true);
        if (other == null) {
            return SdkErrorCode.NO_CALLID;
        }
        synchronized (this) {
            calls.remove(callId);
        }
        other.onFailed(callId, reason);
        return 200;
    }

    /** Either side hangs up; the call ends. @return 200 or NO_CALLID */
    public int hangUp(String appKey, String user, String callId) {
        Device other = peer(appKey, user, callId, false);
        Call call;
        synchronized (this) {
            call = calls.remove(callId);
            if (call == null) {
                return SdkErrorCode.NO_CALLID;
            }
        }
        ImCloudMeetings.getInstance().exit(call.callee, user);
        if (other != null) {
            other.onReleased(callId);
        }
        return 200;
    }

    /** Either side pauses or resumes. @return 200 or NO_CALLID */
    public int pause(String appKey, String user, String callId, boolean paused) {
        Device other = peer(appKey, user, callId, false);
        if (other == null) {
            return SdkErrorCode.NO_CALLID;
        }
        other.onPaused(callId, paused);
        return 200;
    }

    /** Either side sends a DTMF tone to the other. @return 200 or NO_CALLID */
    public int dtmf(String appKey, String user, String callId, char tone) {
        Device other = peer(appKey, user, callId, false);
        if (other == null) {
            return SdkErrorCode.NO_CALLID;
        }
        other.onDtmf(callId, tone);
        return 200;
    }

    /** Either side asks the other to switch the call to the type. @return 200 or NO_CALLID */
    public int requestMediaType(String appKey, String user, String callId, int callType) {
        Device other = peer(appKey, user, callId, false);
        synchronized (this) {
            if (other == null || !calls.containsKey(callId)) {
                return SdkErrorCode.NO_CALLID;
            }
            calls.get(callId).requested = callType;
        }
        other.onMediaType(callId, callType, true);
        return 200;
    }

    /**
     * The other side accepts or ignores the request; the asking side is told the call's type then.
     *
     * @return 200 or NO_CALLID
     */
    public int answerMediaType(String appKey, String user, String callId, boolean accept) {
        Device other = peer(appKey, user, callId, false);
        int callType;
        synchronized (this) {
            Call call = calls.get(callId);
            if (other == null || call == null) {
                return SdkErrorCode.NO_CALLID;
            }
            if (accept) {
                call.callType = call.requested;
            }
            callType = call.callType;
        }
        other.onMediaType(callId, callType, false);
        return 200;
    }

    /** @return the device of the user's other side in the call, or null */
    private synchronized Device peer(String appKey, String user, String callId, boolean calleeOnly) {
        Call call = calls.get(callId);
        if (call == null || !call.appKey.equals(appKey)) {
            return null;
        }
        if (user.equals(call.callee)) {
            return devices.get(appKey + "/" + call.caller);
        }
        return !calleeOnly && user.equals(call.caller) ? devices.get(appKey + "/" + call.callee) : null;
    }
}
