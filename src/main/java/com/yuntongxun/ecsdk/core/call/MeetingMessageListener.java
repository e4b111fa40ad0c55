/*
 * Checks meeting notifications against the meeting the service is in, and releases the service's
 * call for the notifications that end it.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneCutMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneOverMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingCutMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;

/**
 * The meeting service's side of a notification: when the meeting the account is in ends, is cut,
 * or removes the account, the account's call to it is released.
 */
public class MeetingMessageListener {

    private final MeetingService service;

    public MeetingMessageListener(MeetingService service) {
        this.service = service;
    }

    public void onMeetingMsg(ECMeetingMsg msg) {
        // Messages without a meeting number, or for any meeting other than service.callId, are
        // ignored.
        if (msg.getMeetingNo() == null || !msg.getMeetingNo().equals(service.callId)) {
            return;
        }
        // && binds tighter than ||, so the account check applies only to a member removal.
        // Removing some other member leaves the call running, while the other four message kinds
        // release it unconditionally.
        if (msg instanceof ECVoiceMeetingDeleteMsg || msg instanceof ECVoiceMeetingCutMsg
                || msg instanceof ECInterPhoneOverMsg || msg instanceof ECInterPhoneCutMsg
                || msg instanceof ECVoiceMeetingRemoveMemberMsg
                && MeetingService.getSdkAccount().equals(((ECVoiceMeetingRemoveMemberMsg) msg).getWho())) {
            service.releaseServiceCall();
        }
    }
}
