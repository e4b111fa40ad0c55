/*
 * Holds one notice in the form that GroupNoticeHelper builds, GroupNoticeDao stores and
 * GroupNoticeActivity shows. It has plain getters and setters with no checks.
 */
package com.quatenor.app.ui.group;

/**
 * A group notice: its group, sender and text, its kind (an ECGroupNoticeMessage.Type ordinal, -1
 * for a text notice), time and, for a join request or an invitation, the answer given.
 */
public class GroupNoticeItem {

    /** The answer to a join request or an invitation. */
    public static final int STATE_PENDING = 0, STATE_AGREED = 1, STATE_REFUSED = 2;

    /**
     * The stored row's key, which GroupNoticeDao.setState uses to record an answer.
     */
    private long id;
    /**
     * Stays -1 until setType is called, which matches no Type ordinal because ordinals start at 0.
     */
    private int type = -1;
    /**
     * Defaults to 0, which is STATE_PENDING, so a new join request or invitation waits for an
     * answer.
     */
    private int state;
    /**
     * Copied from the SDK notice's getDateCreated.
     */
    private long dateTime;
    private String groupId;
    /**
     * Passed to GroupService.ackJoinRequest when the notice is answered.
     */
    private String from;
    private String nickName;
    private String content;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
