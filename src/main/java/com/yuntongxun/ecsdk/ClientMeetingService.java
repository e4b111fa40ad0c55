/*
 * Keeps one MeetingService per logged-in account, which start creates beside the call engine and
 * stop releases, and forwards the IMeetingService requests to it. Each request takes the current
 * service under the lock and then calls it with the lock released. A null service means no login:
 * string requests answer SDK_NOT_LOGIN as error JSON, int requests as that code, and exitMeeting
 * as false. Callbacks set before a login are kept and handed to the next service that start
 * creates.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;

import com.yuntongxun.ecsdk.ECMeetingManager.ECMeetingType;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.call.MeetingService;
import com.yuntongxun.ecsdk.core.call.VoipCallEngine;
import com.yuntongxun.ecsdk.core.groupcallback.RemoteCallback;
import com.yuntongxun.ecsdk.core.groupcallback.UiCallback;
import com.yuntongxun.ecsdk.core.service.IMeetingService;
import com.yuntongxun.ecsdk.core.setup.MeetingParams;

/**
 * The SDK service's meeting side: the logged-in account's MeetingService, which dials its
 * meetings through the account's call engine. Without a login, requests fail with SDK_NOT_LOGIN.
 */
class ClientMeetingService extends IMeetingService.Stub {

    private final Context context;
    /**
     * Null until start and again after stop; requests read it only through meeting().
     */
    private MeetingService meeting;
    private RemoteCallback callback;
    private UiCallback uiCallback;

    ClientMeetingService(Context context) {
        this.context = context;
    }

    /** Starts the account's meeting service beside its call engine. */
    synchronized void start(VoipCallEngine engine) {
        // Any earlier service is released first, so only one is ever alive.
        stop();
        meeting = MeetingService.create(context);
        // The meeting service is given the engine the call side has just created.
        meeting.setCallService(engine);
        // Callbacks stored earlier by setCallback are handed over here, so registering before
        // login works.
        meeting.setRemoteCallback(callback);
        meeting.setUiCallback(uiCallback);
    }

    synchronized void stop() {
        if (meeting != null) {
            meeting.release();
            meeting = null;
        }
    }

    /**
     * Reads the field under the lock; callers then use the returned reference unlocked, so a long
     * meeting call does not block start or stop.
     */
    private synchronized MeetingService meeting() {
        return meeting;
    }

    private static String notLoggedIn() {
        return CallResult.errorJson(SdkErrorCode.SDK_NOT_LOGIN);
    }

    @Override
    public synchronized void setCallback(RemoteCallback callback, UiCallback uiCallback) {
        this.callback = callback;
        this.uiCallback = uiCallback;
        // A running service is updated in place as well; the fields cover services started later.
        if (meeting != null) {
            meeting.setRemoteCallback(callback);
            meeting.setUiCallback(uiCallback);
        }
    }

    @Override
    public String createMultiMeeting(MeetingParams params, ECMeetingType type) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.createMultiMeeting(params, type);
    }

    @Override
    public String createInterphoneMeeting(String[] members) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.createInterphoneMeeting(members, 0);
    }

    @Override
    public String joinMeeting(String meetingNo, String password, ECMeetingType type) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.joinMeeting(meetingNo, password, type);
    }

    @Override
    public boolean exitMeeting(ECMeetingType type) {
        MeetingService service = meeting();
        // When not logged in this answers false rather than an error code.
        return service != null && service.exitMeeting(type);
    }

    @Override
    public String dismissMeeting(String meetingNo, ECMeetingType type) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.dismissMeeting(meetingNo, type);
    }

    @Override
    public String queryMeetings(String account, ECMeetingType type) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.queryMeetings(account, type);
    }

    @Override
    public String queryMeetingMembers(String meetingNo, ECMeetingType type) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.queryMeetingMembers(meetingNo, type);
    }

    @Override
    public String inviteMembers(String meetingNo, String[] members, boolean isAutoClose) {
        // Static MeetingService operations still check for a running service, so they too fail
        // with SDK_NOT_LOGIN without a login.
        return meeting() == null ? notLoggedIn() : MeetingService.inviteMembers(meetingNo, members, isAutoClose);
    }

    @Override
    public String deleteMeetingMember(String meetingNo, ECMeetingType type, String member) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.deleteMeetingMember(meetingNo, type, member, true);
    }

    @Override
    public String controlInterphoneMic(boolean micOn, String meetingNo) {
        MeetingService service = meeting();
        return service == null ? notLoggedIn() : service.controlInterphoneMic(micOn, meetingNo);
    }

    @Override
    public String setMemberSpeakListen(String account, int state, String meetingNo, ECMeetingType type, boolean forbid) {
        // The static call takes the meeting type as its ordinal plus one, so the first
        // ECMeetingType constant is passed as 1.
        return meeting() == null ? notLoggedIn()
                : MeetingService.setMemberSpeakListen(account, state, meetingNo, type.ordinal() + 1, forbid);
    }

    @Override
    public String obtainVideo(boolean request, String meetingNo) {
        return meeting() == null ? notLoggedIn() : MeetingService.obtainVideo(request, meetingNo);
    }

    @Override
    public int requestMemberVideo(String meetingNo, String password, String account, String videoAddr, int port) {
        // The int results carry the bare SDK_NOT_LOGIN code instead of error JSON.
        return meeting() == null ? SdkErrorCode.SDK_NOT_LOGIN
                : MeetingService.requestMemberVideo(meetingNo, password, account, videoAddr, port);
    }

    @Override
    public int cancelMemberVideo(String meetingNo, String password, String account, String videoAddr, int port) {
        MeetingService service = meeting();
        return service == null ? SdkErrorCode.SDK_NOT_LOGIN
                : service.cancelMemberVideo(meetingNo, password, account, videoAddr, port);
    }

    @Override
    public int resetVideoMeeting(String account) {
        return meeting() == null ? SdkErrorCode.SDK_NOT_LOGIN : MeetingService.resetVideoMeeting(account);
    }
}
