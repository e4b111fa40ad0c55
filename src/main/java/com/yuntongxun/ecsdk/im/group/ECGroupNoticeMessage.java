/*
 * Holds one group notice as immutable values set in the constructor. The type decides how member
 * and admin are read: an INVITE notice, for example, names the invited account in member and the
 * inviter in admin. No argument is checked, so any field may be null.
 */
package com.yuntongxun.ecsdk.im.group;

/**
 * A notice from a group: a join request, an invitation, a member joined, quit or removed, or the
 * group dismissed.
 */
public class ECGroupNoticeMessage {

    /** The notice's kind. */
    public enum Type {
        PROPOSE, INVITE, JOIN, QUIT, REMOVE_MEMBER, DISMISS
    }

    private final Type type;
    private final String groupId;
    private final String groupName;
    private final String member;
    private final String admin;
    /**
     * Kept as a long exactly as passed; this class does no time conversion.
     */
    private final long dateCreated;

    /**
     * @param member the account the notice is about (the applicant, the invited, joined, quit or
     *               removed member)
     * @param admin  the account that acted on it (the inviter, the remover, the owner), or null
     */
    public ECGroupNoticeMessage(Type type, String groupId, String groupName, String member, String admin,
            long dateCreated) {
        this.type = type;
        this.groupId = groupId;
        this.groupName = groupName;
        this.member = member;
        this.admin = admin;
        this.dateCreated = dateCreated;
    }

    public Type getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMember() {
        return member;
    }

    public String getAdmin() {
        return admin;
    }

    public long getDateCreated() {
        return dateCreated;
    }
}
