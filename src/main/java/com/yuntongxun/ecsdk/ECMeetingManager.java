/*
 * Declares meeting operations across three types as asynchronous calls: most take an ECMeetingType
 * to pick voice, intercom or video, and report once through a single-method listener with an
 * ECError. Creation and joining share one listener type that hands back the meeting number later
 * calls take. exitMeeting answers at once with a boolean, and the member-video and window calls
 * return an engine code while any callback comes later. setOnMeetingListener registers the
 * standing listener for notifications not tied to a request.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.core.ISubListener;
import com.yuntongxun.ecsdk.core.setup.MeetingParams;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

import java.util.List;

/**
 * Voice, video and intercom meetings. Each result reaches its listener on the main thread.
 */
public interface ECMeetingManager {

    /** The order is part of the native protocol: a type is sent as its ordinal plus one. */
    enum ECMeetingType {
        /**
         * MEETING_MULTI_VOICE is sent as 1, MEETING_INTERCOM as 2 and MEETING_MULTI_VIDEO as 3;
         * adding or reordering values changes what the native side receives.
         */
        MEETING_MULTI_VOICE, MEETING_INTERCOM, MEETING_MULTI_VIDEO
    }

    /** 会议通知: the meeting notifications the account receives, and video ratio changes. */
    interface OnMeetingListener extends ECVoIPCallManager.OnVideoRatioChangeListener {
        void onReceiveMeetingMsg(ECMeetingMsg msg);
    }

    /** 创建或加入会议结果 */
    interface OnCreateOrJoinMeetingListener {
        /**
         * createMultiMeeting, createInterphoneMeeting and joinMeeting all report here; meetingNo
         * is the number that the dismiss, query, invite and remove calls take.
         */
        void onCreateOrJoinMeeting(ECError error, String meetingNo);
    }

    interface OnDismissMeetingListener {
        void onDismissMeeting(ECError error, String meetingNo);
    }

    interface OnListAllMeetingsListener {
        void onListAllMeetings(ECError error, List<String> meetingNos);
    }

    interface OnQueryMeetingMembersListener {
        void onQueryMeetingMembers(ECError error, List<ECMeetingMember> members);
    }

    interface OnInviteMembersJoinListener {
        void onInviteMembersJoin(ECError error, String result);
    }

    interface OnRemoveMemberListener {
        /**
         * Only the meeting number comes back, not the removed member, so a caller removing several
         * must keep track of which call this answers.
         */
        void onRemoveMember(ECError error, String meetingNo);
    }

    /** micOn: the state asked for; member: who holds the mic now. */
    interface OnControlMicListener {
        void onControlMic(ECError error, boolean micOn, String member);
    }

    /**
     * Declares no callback of its own; what it receives is defined by ISubListener.
     */
    interface OnSetMemberSpeakListener extends ISubListener {
    }

    /** 会议视频帧: coverFrame is true for a request, false for a cancel. */
    interface OnObtainVideoFrameListener {
        void onObtainVideoFrame(ECError error, boolean coverFrame);
    }

    /** 成员视频: a member's video requested (request true) or cancelled. */
    interface OnMemberVideoListener {
        /**
         * requestMemberVideo and cancelMemberVideo both report here, and request tells which of
         * the two this answers.
         */
        void onMemberVideo(ECError error, boolean request, String meetingNo, String member);
    }

    /**
     * Unlike the per-call listeners, this one receives meeting notifications and video ratio
     * changes that no request of the caller started.
     */
    void setOnMeetingListener(OnMeetingListener listener);

    /** With params' auto-join on, the result comes once the meeting is joined. */
    void createMultiMeeting(MeetingParams params, ECMeetingType type, OnCreateOrJoinMeetingListener listener);

    /** 发起对讲: the members are invited at once. */
    void createInterphoneMeeting(String[] members, OnCreateOrJoinMeetingListener listener);

    /**
     * Reports through the same listener type as creation, so one handler can serve both.
     */
    void joinMeeting(String meetingNo, String password, ECMeetingType type, OnCreateOrJoinMeetingListener listener);

    /** @return whether a meeting's call was left */
    boolean exitMeeting(ECMeetingType type);

    /**
     * The listener hands back the number of the meeting dismissed.
     */
    void dismissMeeting(ECMeetingType type, String meetingNo, OnDismissMeetingListener listener);

    /** Lists the meetings of the type that the account is in, or all of them for an empty account. */
    void listAllMeetings(ECMeetingType type, String account, OnListAllMeetingsListener listener);

    void queryMeetingMembers(ECMeetingType type, String meetingNo, OnQueryMeetingMembersListener listener);

    /** isAutoClose: the members are phone numbers rather than VoIP accounts. */
    void inviteMembers(String meetingNo, String[] members, boolean isAutoClose, OnInviteMembersJoinListener listener);

    /**
     * Removes one member per call.
     */
    void removeMember(ECMeetingType type, String meetingNo, String member, OnRemoveMemberListener listener);

    /** 对讲控麦: takes (true) or releases (false) the intercom's mic. */
    void controlInterphoneMic(boolean micOn, String meetingNo, OnControlMicListener listener);

    /** 禁言: lets the member speak and listen, or not, as the options say. */
    void setMemberSpeakListen(ECMeetingType type, String meetingNo, String member, ECMeetingMsg.ForbidOptions options,
                              OnSetMemberSpeakListener listener);

    /** Requests (true) or cancels the video meeting's frames. */
    void obtainVideo(boolean request, String meetingNo, OnObtainVideoFrameListener listener);

    /** Requests a member's video from the video meeting's address and port; @return the engine's code */
    int requestMemberVideo(String meetingNo, String password, String member, String videoAddr, int port,
                           OnMemberVideoListener listener);

    /** @return the engine's code */
    int cancelMemberVideo(String meetingNo, String password, String member, String videoAddr, int port,
                          OnMemberVideoListener listener);

    /** Shows the member's video (or the own, for an empty member) in the meeting's window; @return the engine's code */
    int resetVideoMeetingWindow(String member);
}
