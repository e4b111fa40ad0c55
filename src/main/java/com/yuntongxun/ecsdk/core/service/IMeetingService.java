/*
 * Declares the meeting requests of the service: creating multi-party and interphone meetings,
 * joining, exiting, dismissing, querying meetings and members, inviting and removing members,
 * controlling the mic and speaking, and member video. UiCallback receives the notices that come
 * without a request. setCallback installs both receivers, so it must come before the first
 * request. Stub is the binder base that the service extends.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMeetingManager.ECMeetingType;
import com.yuntongxun.ecsdk.core.groupcallback.RemoteCallback;
import com.yuntongxun.ecsdk.core.groupcallback.UiCallback;
import com.yuntongxun.ecsdk.core.setup.MeetingParams;

/**
 * The service side of meetings. A request answers a CallResult JSON at once; its result follows
 * through the RemoteCallback under the answer's serial number.
 */
public interface IMeetingService extends IInterface {

    /** Base of the service's meeting binder; the service is in the app's process. */
    abstract class Stub extends Binder implements IMeetingService {

        /**
         * Must match what attachInterface registers, or asInterface cannot find the object.
         */
        static final String DESCRIPTOR = "com.yuntongxun.ecsdk.core.service.IMeetingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMeetingService asInterface(IBinder binder) {
            // Turns the binder from IDispatcher.getMeetingService into this interface; only a
            // binder in this process gives a non-null result.
            return binder == null ? null : (IMeetingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void setCallback(RemoteCallback callback, UiCallback uiCallback) throws RemoteException;

    String createMultiMeeting(MeetingParams params, ECMeetingType type) throws RemoteException;

    String createInterphoneMeeting(String[] members) throws RemoteException;

    String joinMeeting(String meetingNo, String password, ECMeetingType type) throws RemoteException;

    /**
     * Answers a boolean instead of a CallResult text.
     */
    boolean exitMeeting(ECMeetingType type) throws RemoteException;

    String dismissMeeting(String meetingNo, ECMeetingType type) throws RemoteException;

    String queryMeetings(String account, ECMeetingType type) throws RemoteException;

    String queryMeetingMembers(String meetingNo, ECMeetingType type) throws RemoteException;

    String inviteMembers(String meetingNo, String[] members, boolean isAutoClose) throws RemoteException;

    String deleteMeetingMember(String meetingNo, ECMeetingType type, String member) throws RemoteException;

    String controlInterphoneMic(boolean micOn, String meetingNo) throws RemoteException;

    String setMemberSpeakListen(String account, int state, String meetingNo, ECMeetingType type, boolean forbid)
            throws RemoteException;

    String obtainVideo(boolean request, String meetingNo) throws RemoteException;

    /**
     * requestMemberVideo and cancelMemberVideo take the same arguments and answer an int, not a
     * CallResult text.
     */
    int requestMemberVideo(String meetingNo, String password, String account, String videoAddr, int port)
            throws RemoteException;

    int cancelMemberVideo(String meetingNo, String password, String account, String videoAddr, int port)
            throws RemoteException;

    int resetVideoMeeting(String account) throws RemoteException;
}
