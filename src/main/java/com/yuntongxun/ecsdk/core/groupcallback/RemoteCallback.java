/*
 * Declares the answers the meeting service sends back for requests made through IMeetingService.
 * Each answer carries the serial number that the request's CallResult handed out, so the caller
 * can match answer to request, and code is the outcome. IMeetingService.setCallback installs the
 * receiver.
 */
package com.yuntongxun.ecsdk.core.groupcallback;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.QueryResult;

import java.util.List;

/**
 * The meeting service's answers to the caller's requests, each under the request's serial number.
 */
public interface RemoteCallback {

    /** A meeting created, or joined, or the failure of either. */
    void onMultiMeetingCallback(int serial, int code, String meetingNo) throws RemoteException;

    void onObtainMemberVideoFrameCallback(int serial, boolean request, String meetingNo, String member) throws RemoteException;

    void onQueryMembersCallback(int serial, int code, QueryResult result) throws RemoteException;

    void onMultiMeetingDismissCallback(int serial, int code, String meetingNo) throws RemoteException;

    /**
     * The list is raw, so the receiver must cast its items.
     */
    void onQueryMeetingsCallback(int serial, int code, List meetings) throws RemoteException;

    void onInviteMemberCallback(int serial, int code, String result) throws RemoteException;

    void onMultiMeetingRemoveMember(int serial, int code, String meetingNo) throws RemoteException;

    void onInterPhoneControlMicCallback(int serial, int code, boolean micOn, String member) throws RemoteException;

    void onObtainVideoFrameCallback(int serial, int code, boolean coverFrame) throws RemoteException;

    /**
     * Only the serial number comes back, with no code.
     */
    void onThirdRouterCallback(int serial) throws RemoteException;

    void onSetMemberSpeakCallback(int serial, int code) throws RemoteException;
}
