/*
 * Declares the group operations as one-shot asynchronous requests: each method takes its inputs
 * plus a single-method listener that receives an ECError and whatever identifies the affected
 * group or member. Membership has two consent paths: inviteJoinGroup in NEED_CONFIRM mode is
 * settled by each invitee's ackInviteJoinGroupRequest, and joinGroup on a group that needs consent
 * is settled by the owner's or a manager's ackJoinGroupRequest. Roles, speaking status, message
 * options and member cards are then changed per group and member.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;
import com.yuntongxun.ecsdk.im.ESpeakStatus;

import java.util.List;

/**
 * Groups and discussion groups on the IM cloud. Every result reaches its listener on the main
 * thread with an ECError whose code is 200 on success.
 */
public interface ECGroupManager {

    /** FORCE_PULL adds the invited at once; NEED_CONFIRM waits for each one's consent. */
    enum InvitationMode {
        FORCE_PULL, NEED_CONFIRM
    }

    /** Which of the user's groups queryOwnGroups lists. */
    enum Target {
        GROUP, DISCUSSION, ALL
    }

    /** The roles an owner gives; MANAGER is 2 and MEMBER 3 in the member tables. */
    enum ECGroupMemberRole {
        MANAGER, MEMBER
    }

    interface OnCreateGroupListener {
        void onCreateGroupComplete(ECError error, ECGroup group);
    }

    interface OnGetGroupDetailListener {
        void onGetGroupDetailComplete(ECError error, ECGroup group);
    }

    interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    interface OnInviteJoinGroupListener {
        /**
         * With NEED_CONFIRM a success here does not mean the members joined; each joins only after
         * its own ackInviteJoinGroupRequest.
         */
        void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
    }

    interface OnDeleteGroupMembersListener {
        /**
         * Names one member, matching deleteGroupMember, which removes one member per call.
         */
        void onDeleteGroupMembersComplete(ECError error, String groupId, String member);
    }

    interface OnQuitGroupListener {
        void onQuitGroupComplete(ECError error, String groupId);
    }

    interface OnJoinGroupListener {
        /**
         * For a group that needs consent, a success here can mean only that the request reached
         * the owner; membership is settled by ackJoinGroupRequest.
         */
        void onJoinGroupComplete(ECError error, String groupId);
    }

    interface OnAckJoinGroupRequestListener {
        /**
         * member identifies the requester whose request was answered.
         */
        void onAckJoinGroupRequestComplete(ECError error, String groupId, String member);
    }

    interface OnAckInviteJoinGroupRequestListener {
        void onAckInviteJoinGroupRequestComplete(ECError error, String groupId);
    }

    interface OnSetGroupMessageOptionListener {
        void onSetGroupMessageOptionComplete(ECError error, String groupId);
    }

    interface OnSetGroupMemberRoleListener {
        void onSetGroupMemberRoleComplete(ECError error, String groupId);
    }

    interface OnForbidMemberSpeakStatusListener {
        void onForbidMemberSpeakStatusComplete(ECError error, String groupId, String member);
    }

    interface OnModifyMemberCardListener {
        void onModifyMemberCardComplete(ECError error, ECGroupMember member);
    }

    interface OnQueryMemberCardListener {
        void onQueryMemberCardComplete(ECError error, ECGroupMember member);
    }

    /** Creates the group with the user as its owner; the listener gets it with its new id. */
    void createGroup(ECGroup group, OnCreateGroupListener listener);

    void getGroupDetail(String groupId, OnGetGroupDetailListener listener);

    /**
     * All matching groups come as one list in a single callback, not one callback per group.
     */
    void queryOwnGroups(Target target, OnQueryOwnGroupsListener listener);

    /**
     * members can name several accounts in one call, unlike deleteGroupMember; reason travels with
     * the invitation.
     */
    void inviteJoinGroup(String groupId, String reason, String[] members, InvitationMode mode,
            OnInviteJoinGroupListener listener);

    /**
     * Removing several members takes several calls, each with its own callback.
     */
    void deleteGroupMember(String groupId, String member, OnDeleteGroupMembersListener listener);

    /**
     * The listener gets only the group id back.
     */
    void quitGroup(String groupId, OnQuitGroupListener listener);

    /** Joins at once, or asks the owner when the group needs consent. */
    void joinGroup(String groupId, String reason, OnJoinGroupListener listener);

    /** The owner's or a manager's answer to the member's request to join. */
    void ackJoinGroupRequest(String groupId, String member, ECAckType ackType,
            OnAckJoinGroupRequestListener listener);

    /** The user's answer to the inviter's invitation. */
    void ackInviteJoinGroupRequest(String groupId, ECAckType ackType, String inviter,
            OnAckInviteJoinGroupRequestListener listener);

    void setGroupMessageOption(ECGroupOption option, OnSetGroupMessageOptionListener listener);

    /**
     * Only MANAGER and MEMBER can be given; ECGroupMemberRole has no owner value, so ownership
     * cannot be passed on through this call.
     */
    void setGroupMemberRole(String groupId, String member, ECGroupMemberRole role,
            OnSetGroupMemberRoleListener listener);

    /**
     * status is the ESpeakStatus to set for the member; the listener names both the group and the
     * member.
     */
    void forbidMemberSpeakStatus(String groupId, String member, ESpeakStatus status,
            OnForbidMemberSpeakStatusListener listener);

    /** Changes the member's card (display name) in the member's group. */
    void modifyMemberCard(ECGroupMember member, OnModifyMemberCardListener listener);

    /**
     * Reads the card that modifyMemberCard writes, returned as an ECGroupMember.
     */
    void queryMemberCard(String groupId, String member, OnQueryMemberCardListener listener);
}
