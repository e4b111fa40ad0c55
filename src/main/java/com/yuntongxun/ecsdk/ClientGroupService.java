/*
 * Handles group requests on the calling thread. Each request checks the logged-in account through
 * the owning ECClientService, calls the ImCloudGroups singleton, and posts the resulting code to
 * the main thread, with any converted group or member. The posted Answer reads the callback only
 * when it runs, so a request answers whichever callback is set at that moment, or no one if none
 * is. Group and member data are converted into ECGroup and ECGroupMember before posting, from the
 * cloud's state at request time.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yuntongxun.cloud.ImCloudGroups;
import com.yuntongxun.ecsdk.core.groupcallback.GroupServiceCallback;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.service.IGroupService;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK service's group side: it acts on the IM cloud's groups as the service's logged-in
 * account and answers each request through the GroupServiceCallback on the main thread.
 */
class ClientGroupService extends IGroupService.Stub {

    private static final String TAG = Logger.getTag(ClientGroupService.class);

    private final ECClientService service;
    /**
     * Answers are posted to the main looper, so the callback is always invoked on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * setCallback can replace or clear it at any time; Answer reads it when it runs, not when the
     * request was made.
     */
    private GroupServiceCallback callback;

    ClientGroupService(ECClientService service) {
        this.service = service;
    }

    /** A result to send back once the cloud has answered. */
    private abstract class Answer implements Runnable {

        abstract void send(GroupServiceCallback cb) throws RemoteException;

        @Override
        public void run() {
            try {
                // With no callback set, the answer is dropped without any error.
                if (callback != null) {
                    send(callback);
                }
            } catch (RemoteException e) {
                Logger.error(TAG, e, "group callback");
            }
        }
    }

    private ImCloudGroups cloud() {
        return ImCloudGroups.getInstance();
    }

    /** The logged-in account; requests without one fail with SDK_NOT_LOGIN. */
    private String me() {
        return service.getLoggedInUser();
    }

    private int loginCode() {
        // Throughout this class 200 means success, and answerGroup and answerMember convert data
        // only for that code.
        return me() == null ? SdkErrorCode.SDK_NOT_LOGIN : 200;
    }

    @Override
    public void setCallback(GroupServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void createGroup(final int reason, ECGroup group) {
        ImCloudGroups.Group created = null;
        // Without a login nothing is created: created stays null and loginCode reports
        // SDK_NOT_LOGIN.
        if (me() != null) {
            ImCloudGroups.Group spec = new ImCloudGroups.Group();
            spec.name = group.getName();
            spec.declare = group.getDeclare();
            // The owner is always the logged-in account, whatever owner the passed group names.
            spec.owner = me();
            spec.city = group.getCity();
            spec.type = group.getGroupType();
            // Scope and permission are stored as enum ordinals and toECGroup maps them back with
            // values()[i], so both sides depend on the enum order.
            spec.scope = group.getScope().ordinal();
            spec.permission = group.getPermission().ordinal();
            spec.discussion = group.isDiscuss();
            created = cloud().create(spec);
        }
        answerGroup(reason, loginCode(), created);
    }

    @Override
    public void getGroupDetail(int reason, String groupId) {
        // The lookup runs even without a login; a missing group answers GROUP_NON_EXISTENT before
        // the login code is considered.
        ImCloudGroups.Group group = cloud().get(groupId);
        answerGroup(reason, group == null ? SdkErrorCode.GROUP_NON_EXISTENT : loginCode(), group);
    }

    private void answerGroup(final int reason, final int code, ImCloudGroups.Group group) {
        // Converted here on the request thread, so the posted answer holds a snapshot rather than
        // the live cloud group.
        final ECGroup result = code == 200 ? toECGroup(group) : null;
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupInfoChanged(reason, code, result);
            }
        });
    }

    @Override
    public void queryOwnGroups(final int reason, int target) {
        final List<ECGroup> list = new ArrayList<ECGroup>();
        if (me() != null) {
            // target 2 passes null to groupsOf, 1 passes true, and any other value passes false;
            // for example, target 0 gives false.
            for (ImCloudGroups.Group group : cloud().groupsOf(me(), target == 2 ? null : target == 1)) {
                list.add(toECGroup(group));
            }
        }
        final int code = loginCode();
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupListQueried(reason, code, list);
            }
        });
    }

    @Override
    public void inviteJoinGroup(final int reason, String groupId, String[] members, boolean confirm) {
        // No login check is made here, nor in quitGroup, ackJoinGroupRequest,
        // setGroupMessageOption or setGroupMemberRole: the cloud receives me() as it is, and its
        // code is sent back unchanged.
        final int code = cloud().invite(groupId, me(), members, confirm);
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupInvited(reason, code);
            }
        });
    }

    @Override
    public void deleteGroupMember(final int reason, String groupId, String member) {
        // This request, like joinGroup, ackInviteJoinGroupRequest and forbidMemberSpeakStatus,
        // checks the login first and answers SDK_NOT_LOGIN without reaching the cloud.
        final int code = me() == null ? SdkErrorCode.SDK_NOT_LOGIN : cloud().remove(groupId, me(), member);
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupRemoved(reason, code);
            }
        });
    }

    @Override
    public void quitGroup(final int reason, String groupId) {
        final int code = cloud().quit(groupId, me());
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupQuit(reason, code);
            }
        });
    }

    @Override
    public void joinGroup(final int reason, String groupId) {
        final int code = me() == null ? SdkErrorCode.SDK_NOT_LOGIN : cloud().join(groupId, me());
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupJoined(reason, code);
            }
        });
    }

    @Override
    public void ackJoinGroupRequest(final int reason, String groupId, String member, boolean agree) {
        final int code = cloud().ackJoin(groupId, me(), member, agree);
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupAccessResult(reason, code);
            }
        });
    }

    @Override
    public void ackInviteJoinGroupRequest(final int reason, String groupId, boolean agree) {
        final int code = me() == null ? SdkErrorCode.SDK_NOT_LOGIN : cloud().ackInvite(groupId, me(), agree);
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupOperationResult(reason, code);
            }
        });
    }

    @Override
    public void setGroupMessageOption(final int reason, String groupId, boolean silence) {
        final int code = cloud().setRule(groupId, me(), silence);
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupSettingChanged(reason, code);
            }
        });
    }

    @Override
    public void setGroupMemberRole(final int reason, String groupId, String member, int role) {
        final int code = cloud().setRole(groupId, me(), member, role);
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupStatusChanged(reason, code);
            }
        });
    }

    @Override
    public void forbidMemberSpeakStatus(final int reason, String groupId, String member, boolean ban) {
        final int code = me() == null ? SdkErrorCode.SDK_NOT_LOGIN : cloud().setBan(groupId, me(), member, ban);
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupFlagChanged(reason, code);
            }
        });
    }

    @Override
    public void modifyMemberCard(int reason, ECGroupMember member) {
        // Only the account's own card may change. String.valueOf turns a null me() into "null", so
        // without a login the comparison is made against that text. For example, me() "u1" editing
        // "u2" answers NO_RIGHT without calling the cloud.
        int code = !String.valueOf(me()).equals(member.getVoipAccount()) ? ImCloudGroups.NO_RIGHT
                : cloud().setCard(member.getBelong(), me(), member.getDisplayName());
        // The card is read back from the cloud after the change, so the answer shows the stored
        // value.
        answerMember(reason, code, member.getBelong(), member.getVoipAccount());
    }

    @Override
    public void queryMemberCard(int reason, String groupId, String member) {
        // Querying needs only a login; answerMember finds the card.
        answerMember(reason, loginCode(), groupId, member);
    }

    private void answerMember(final int reason, int code, String groupId, String account) {
        ImCloudGroups.Group group = cloud().get(groupId);
        ImCloudGroups.Member member = group == null ? null : group.members.get(account);
        // A success code is downgraded when the card cannot be found: no group gives
        // GROUP_NON_EXISTENT, and a group without that account gives NON_GROUP_MEMBER. Error codes
        // pass through.
        if (code == 200 && member == null) {
            code = group == null ? SdkErrorCode.GROUP_NON_EXISTENT : SdkErrorCode.NON_GROUP_MEMBER;
        }
        // A final copy is needed because code was reassigned and the anonymous Answer can only
        // capture final values.
        final int result = code;
        final ECGroupMember card = code == 200 ? toMember(groupId, member) : null;
        handler.post(new Answer() {
            @Override
            void send(GroupServiceCallback cb) throws RemoteException {
                cb.onGroupMemberChanged(reason, result, card);
            }
        });
    }

    private ECGroup toECGroup(ImCloudGroups.Group g) {
        ECGroup group = new ECGroup();
        group.setGroupId(g.id);
        group.setName(g.name);
        group.setDeclare(g.declare);
        group.setOwner(g.owner);
        group.setCity(g.city);
        group.setDateCreated(g.dateCreated);
        group.setGroupDomain(g.domain);
        group.setGroupType(g.type);
        group.setScope(ECGroup.Scope.values()[g.scope]);
        group.setPermission(ECGroup.Permission.values()[g.permission]);
        group.setIsDiscuss(g.discussion);
        // The count is the number of members the cloud holds for the group.
        group.setCount(g.members.size());
        ImCloudGroups.Member mine = g.members.get(me());
        // Notices are on unless the logged-in account is a member that has silenced the group, so
        // non-members and the no-login case read true.
        group.setIsNotice(mine == null || !mine.silenced);
        return group;
    }

    /**
     * Static, since it depends only on the cloud member and the group id passed in.
     */
    private static ECGroupMember toMember(String groupId, ImCloudGroups.Member m) {
        ECGroupMember member = new ECGroupMember();
        member.setBelong(groupId);
        member.setVoipAccount(m.account);
        member.setDisplayName(m.card);
        member.setRole(m.role);
        member.setBan(m.banned);
        return member;
    }
}
