/*
 * Forwards group operations from the app to a bound group service and routes each asynchronous
 * answer back to the listener that asked for it. Every public call first records its listener and
 * a few arguments under a fresh number via request, then passes that number to the service. The
 * service later calls the callback with the same number. take looks the number up and removes it,
 * and the matching callback method casts the listener and rebuilds the result from the stored
 * arguments. The requests table is the only state shared between the two sides, and a single
 * instance comes from getInstance until release forgets it.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.core.groupcallback.GroupServiceCallback;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.service.IGroupService;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;
import com.yuntongxun.ecsdk.im.ESpeakStatus;

import java.util.List;

/**
 * Groups over the service's group side; one instance while the SDK is initialised. Each request
 * gets a number; the service's answer, carrying that number, goes to the request's listener.
 */
class GroupManagerImpl implements ECGroupManager {

    private static final String TAG = Logger.getTag(GroupManagerImpl.class);
    /**
     * Set by the first getInstance call; later calls return it unchanged and ignore their
     * arguments until release clears it.
     */
    private static GroupManagerImpl sInstance;

    private final Context context;
    private final IGroupService service;
    private final ECSdkCoreImpl core;
    /** request number -> {listener, the request's group id, its other arguments} */
    private final SparseArray<Object[]> requests = new SparseArray<Object[]>();
    /**
     * Last number handed out; it starts at 0, so the first request gets 1. Incrementing past
     * Integer.MAX_VALUE wraps to negative numbers, which SparseArray still accepts as keys.
     */
    private int lastRequest;

    private GroupManagerImpl(Context context, IBinder service, ECSdkCoreImpl core) {
        this.context = context;
        this.service = IGroupService.Stub.asInterface(service);
        this.core = core;
        try {
            if (this.service != null) {
                // The callback field initialiser runs before this constructor body, so the
                // callback passed here is already built. Registering it is what lets answers reach
                // take; a RemoteException here is only logged, and the instance is still created.
                this.service.setCallback(callback);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "setCallback");
        }
    }

    static synchronized GroupManagerImpl getInstance(Context context, IBinder service, ECSdkCoreImpl core) {
        if (sInstance == null) {
            sInstance = new GroupManagerImpl(context, service, core);
        }
        return sInstance;
    }

    void release() {
        synchronized (GroupManagerImpl.class) {
            sInstance = null;
        }
    }

    /** Keeps the listener and arguments; @return the request's number */
    private int request(Object listener, Object... args) {
        // Layout of an entry: index 0 is the listener and indexes 1 onward are the args in order.
        // For example, request(l, "g1", "m1") stores {l, "g1", "m1"}, and the callback reads r[1]
        // and r[2] back as group id and member.
        Object[] entry = new Object[args.length + 1];
        entry[0] = listener;
        System.arraycopy(args, 0, entry, 1, args.length);
        // Pre-increment makes the stored key and the returned number the same value: with
        // lastRequest at 4, the entry goes under 5 and 5 is returned.
        requests.put(++lastRequest, entry);
        return lastRequest;
    }

    /** @return the request's listener and arguments, or null when it has none */
    private Object[] take(int reason) {
        Object[] entry = requests.get(reason);
        // Removing on every lookup means each number is answered at most once; a second answer
        // with the same number finds nothing.
        requests.remove(reason);
        // An entry whose listener is null is still removed but reported as null, so callers that
        // pass no listener get no callback and the casts below never see a null listener.
        return entry == null || entry[0] == null ? null : entry;
    }

    /** The service could not take the request: it is dropped. */
    private void failed(int reason, RemoteException e) {
        Logger.error(TAG, e, "group request");
        // With the entry removed, any later answer carrying this number is ignored by take.
        requests.remove(reason);
    }

    private static ECError error(int code) {
        // Every callback passes the raw errorCode from the service through this helper before
        // handing it to a listener.
        return StringUtils.buildError(code);
    }

    @Override
    public void createGroup(ECGroup group, OnCreateGroupListener listener) {
        // The "create" tag in r[1] is how onGroupInfoChanged tells this answer apart from a detail
        // request, since both arrive there.
        int reason = request(listener, "create");
        try {
            service.createGroup(reason, group);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void getGroupDetail(String groupId, OnGetGroupDetailListener listener) {
        // The "detail" tag only has to differ from "create"; any other value sends the answer to
        // OnGetGroupDetailListener.
        int reason = request(listener, "detail");
        try {
            service.getGroupDetail(reason, groupId);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void queryOwnGroups(Target target, OnQueryOwnGroupsListener listener) {
        // No arguments are stored, so the entry holds only the listener. The service receives the
        // enum position of target rather than the enum itself.
        int reason = request(listener);
        try {
            service.queryOwnGroups(reason, target.ordinal());
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void inviteJoinGroup(String groupId, String reasonText, String[] members, InvitationMode mode,
            OnInviteJoinGroupListener listener) {
        // groupId and members are kept so onGroupInvited can return them as r[1] and r[2]. The
        // mode is sent as true only for NEED_CONFIRM and as false for any other mode.
        int reason = request(listener, groupId, members);
        try {
            service.inviteJoinGroup(reason, groupId, members, mode == InvitationMode.NEED_CONFIRM);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void deleteGroupMember(String groupId, String member, OnDeleteGroupMembersListener listener) {
        // Stored in the order onGroupRemoved reads them: group id as r[1], member as r[2].
        int reason = request(listener, groupId, member);
        try {
            service.deleteGroupMember(reason, groupId, member);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void quitGroup(String groupId, OnQuitGroupListener listener) {
        // Only the group id is kept; onGroupQuit hands it back as r[1].
        int reason = request(listener, groupId);
        try {
            service.quitGroup(reason, groupId);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void joinGroup(String groupId, String reasonText, OnJoinGroupListener listener) {
        // onGroupJoined reads the group id back from r[1].
        int reason = request(listener, groupId);
        try {
            service.joinGroup(reason, groupId);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void ackJoinGroupRequest(String groupId, String member, ECAckType ackType,
            OnAckJoinGroupRequestListener listener) {
        int reason = request(listener, groupId, member);
        try {
            // AGREE is sent as true; any other ack type, including null, is sent as false because
            // the comparison is by reference.
            service.ackJoinGroupRequest(reason, groupId, member, ackType == ECAckType.AGREE);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void ackInviteJoinGroupRequest(String groupId, ECAckType ackType, String inviter,
            OnAckInviteJoinGroupRequestListener listener) {
        int reason = request(listener, groupId);
        try {
            // Only the group id is stored, matching onGroupOperationResult, which reads r[1]
            // alone.
            service.ackInviteJoinGroupRequest(reason, groupId, ackType == ECAckType.AGREE);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void setGroupMessageOption(ECGroupOption option, OnSetGroupMessageOptionListener listener) {
        int reason = request(listener, option.getGroupId());
        try {
            // SILENCE is sent as true and every other rule as false. The group id stored above is
            // what onGroupSettingChanged returns.
            service.setGroupMessageOption(reason, option.getGroupId(), option.getRule() == ECGroupOption.Rule.SILENCE);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void setGroupMemberRole(String groupId, String member, ECGroupMemberRole role,
            OnSetGroupMemberRoleListener listener) {
        int reason = request(listener, groupId);
        try {
            // The role is sent as its enum position plus two, so the first constant goes as 2 and
            // the second as 3; reordering ECGroupMemberRole changes what is sent.
            service.setGroupMemberRole(reason, groupId, member, role.ordinal() + 2);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void forbidMemberSpeakStatus(String groupId, String member, ESpeakStatus status,
            OnForbidMemberSpeakStatusListener listener) {
        int reason = request(listener, groupId, member);
        try {
            // The flag is true exactly when getOperation returns 2. The group id and member stored
            // above come back through onGroupFlagChanged.
            service.forbidMemberSpeakStatus(reason, groupId, member, status.getOperation() == 2);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void modifyMemberCard(ECGroupMember member, OnModifyMemberCardListener listener) {
        // Both card calls store the same "card" tag, so onGroupMemberChanged tells them apart by
        // listener type instead.
        int reason = request(listener, "card");
        try {
            service.modifyMemberCard(reason, member);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    @Override
    public void queryMemberCard(String groupId, String member, OnQueryMemberCardListener listener) {
        int reason = request(listener, "card");
        try {
            service.queryMemberCard(reason, groupId, member);
        } catch (RemoteException e) {
            failed(reason, e);
        }
    }

    /** Hands each answer of the service to its request's listener. */
    private final GroupServiceCallback callback = new GroupServiceCallback.GroupServiceCallbackStub() {

        @Override
        public void onGroupInfoChanged(int reason, int errorCode, ECGroup group) {
            Object[] r = take(reason);
            // Create and detail answers both arrive here. An r[1] equal to "create" picks the
            // create listener, and any other stored tag falls to the detail listener.
            if (r != null && "create".equals(r[1])) {
                ((OnCreateGroupListener) r[0]).onCreateGroupComplete(error(errorCode), group);
            } else if (r != null) {
                ((OnGetGroupDetailListener) r[0]).onGetGroupDetailComplete(error(errorCode), group);
            }
        }

        @Override
        public void onGroupListQueried(int reason, int errorCode, List<ECGroup> groups) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnQueryOwnGroupsListener) r[0]).onQueryOwnGroupsComplete(error(errorCode), groups);
            }
        }

        @Override
        public void onGroupInvited(int reason, int errorCode) {
            Object[] r = take(reason);
            // The casts rely on inviteJoinGroup having stored a String and a String[] in that
            // order; only the number, not the callback method, decides which entry is read.
            if (r != null) {
                ((OnInviteJoinGroupListener) r[0]).onInviteJoinGroupComplete(error(errorCode),
                        (String) r[1], (String[]) r[2]);
            }
        }

        @Override
        public void onGroupRemoved(int reason, int errorCode) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnDeleteGroupMembersListener) r[0]).onDeleteGroupMembersComplete(error(errorCode),
                        (String) r[1], (String) r[2]);
            }
        }

        @Override
        public void onGroupQuit(int reason, int errorCode) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnQuitGroupListener) r[0]).onQuitGroupComplete(error(errorCode), (String) r[1]);
            }
        }

        @Override
        public void onGroupJoined(int reason, int errorCode) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnJoinGroupListener) r[0]).onJoinGroupComplete(error(errorCode), (String) r[1]);
            }
        }

        @Override
        public void onGroupAccessResult(int reason, int errorCode) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnAckJoinGroupRequestListener) r[0]).onAckJoinGroupRequestComplete(error(errorCode),
                        (String) r[1], (String) r[2]);
            }
        }

        @Override
        public void onGroupSettingChanged(int reason, int errorCode) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnSetGroupMessageOptionListener) r[0]).onSetGroupMessageOptionComplete(error(errorCode),
                        (String) r[1]);
            }
        }

        @Override
        public void onGroupStatusChanged(int reason, int errorCode) {
            Object[] r = take(reason);
            // Answers the member-role request, whose entry holds only r[1], so only the group id
            // is passed on.
            if (r != null) {
                ((OnSetGroupMemberRoleListener) r[0]).onSetGroupMemberRoleComplete(error(errorCode), (String) r[1]);
            }
        }

        @Override
        public void onGroupFlagChanged(int reason, int errorCode) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnForbidMemberSpeakStatusListener) r[0]).onForbidMemberSpeakStatusComplete(error(errorCode),
                        (String) r[1], (String) r[2]);
            }
        }

        @Override
        public void onGroupMemberChanged(int reason, int errorCode, ECGroupMember member) {
            Object[] r = take(reason);
            // Modify and query entries both carry the "card" tag, so the listener's type chooses
            // the callback; any listener that is not OnModifyMemberCardListener is treated as a
            // query listener.
            if (r != null && r[0] instanceof OnModifyMemberCardListener) {
                ((OnModifyMemberCardListener) r[0]).onModifyMemberCardComplete(error(errorCode), member);
            } else if (r != null) {
                ((OnQueryMemberCardListener) r[0]).onQueryMemberCardComplete(error(errorCode), member);
            }
        }

        @Override
        public void onGroupOperationResult(int reason, int errorCode) {
            Object[] r = take(reason);
            if (r != null) {
                ((OnAckInviteJoinGroupRequestListener) r[0]).onAckInviteJoinGroupRequestComplete(error(errorCode),
                        (String) r[1]);
            }
        }

        // This and the notifications below do not call take, so they neither deliver to a listener
        // nor remove any stored request.
        @Override
        public void onGroupIdNotified(int reason, int errorCode, String groupId) {
        }

        @Override
        public void onGroupStateResult(int reason, int errorCode) {
        }

        @Override
        public void onGroupListLoaded(int reason, int errorCode, List<ECGroup> groups) {
        }

        @Override
        public void onGroupListUpdated(int reason, int errorCode, List<ECGroup> groups) {
        }

        @Override
        public void onGroupMembersLoaded(int reason, int errorCode, List<ECGroupMember> members) {
        }

        @Override
        public void onGroupKicked(int reason, int errorCode) {
        }

        @Override
        public void onGroupDismissed(int reason, int errorCode) {
        }

        @Override
        public void onGroupNoticeChanged(int reason, int errorCode) {
        }
    };
}
