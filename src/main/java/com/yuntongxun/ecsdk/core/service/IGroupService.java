/*
 * Declares the group requests that the service runs for the logged-in account: creating groups,
 * reading details and lists, inviting, removing and admitting members, quitting and joining,
 * silencing, roles, speaking bans and member cards. Each request is asynchronous. The caller
 * passes a reason number, and the result reaches the GroupServiceCallback set through setCallback
 * carrying that number back, so setCallback must come before any request whose answer matters.
 * Stub is the binder base that the service extends.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.groupcallback.GroupServiceCallback;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

/**
 * The service side of groups, for the logged-in account. Each request carries a number (reason)
 * that its result, sent to the GroupServiceCallback, carries back.
 */
public interface IGroupService extends IInterface {

    /** Base of the service's group binder; the service is in the app's process. */
    abstract class Stub extends Binder implements IGroupService {

        /**
         * The key that attachInterface registers and asInterface looks up.
         */
        static final String DESCRIPTOR = "com.yuntongxun.ecsdk.core.service.IGroupService";

        public Stub() {
            // Attaches this object under the descriptor so that asInterface can find it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IGroupService asInterface(IBinder binder) {
            // Yields the service object itself when the binder from IDispatcher.getGroupService is
            // in this process; a binder from another process gives null.
            return binder == null ? null : (IGroupService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Every request's answer goes to this callback, so reason values should tell concurrent
     * requests apart.
     */
    void setCallback(GroupServiceCallback callback) throws RemoteException;

    /** Answered by onGroupInfoChanged with the created group. */
    void createGroup(int reason, ECGroup group) throws RemoteException;

    /** Answered by onGroupInfoChanged. */
    void getGroupDetail(int reason, String groupId) throws RemoteException;

    /** target: 0 groups, 1 discussions, 2 both; answered by onGroupListQueried. */
    void queryOwnGroups(int reason, int target) throws RemoteException;

    /** Answered by onGroupInvited. */
    void inviteJoinGroup(int reason, String groupId, String[] members, boolean confirm) throws RemoteException;

    /** Answered by onGroupRemoved. */
    void deleteGroupMember(int reason, String groupId, String member) throws RemoteException;

    /** Answered by onGroupQuit. */
    void quitGroup(int reason, String groupId) throws RemoteException;

    /** Answered by onGroupJoined. */
    void joinGroup(int reason, String groupId) throws RemoteException;

    /** Answered by onGroupAccessResult. */
    void ackJoinGroupRequest(int reason, String groupId, String member, boolean agree) throws RemoteException;

    /** Answered by onGroupOperationResult. */
    void ackInviteJoinGroupRequest(int reason, String groupId, boolean agree) throws RemoteException;

    /** Answered by onGroupSettingChanged. */
    void setGroupMessageOption(int reason, String groupId, boolean silence) throws RemoteException;

    /** role 2 manager, 3 member; answered by onGroupStatusChanged. */
    void setGroupMemberRole(int reason, String groupId, String member, int role) throws RemoteException;

    /** Answered by onGroupFlagChanged. */
    void forbidMemberSpeakStatus(int reason, String groupId, String member, boolean ban) throws RemoteException;

    /** Answered by onGroupMemberChanged with the member as now stored. */
    void modifyMemberCard(int reason, ECGroupMember member) throws RemoteException;

    /** Answered by onGroupMemberChanged. */
    void queryMemberCard(int reason, String groupId, String member) throws RemoteException;
}
