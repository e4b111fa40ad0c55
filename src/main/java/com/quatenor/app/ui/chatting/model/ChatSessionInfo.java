/*
 * Holds one row of the session list. loadFromCursor fills the fields from a cursor by column name,
 * and the setters let code build or adjust an entry by hand. The getters expose the fields under
 * list-facing names; for example, getUserName returns the session id and getAddress returns the
 * group name.
 */
package com.quatenor.app.ui.chatting.model;

import android.database.Cursor;

/**
 * One conversation of the im_thread table, joined with its contact or group.
 */
public class ChatSessionInfo {

    private int unreadCount;
    private int type;
    private int sendStatus;
    private long dateTime;
    private String sessionId;
    private String text;
    private String nickname;
    private String comment;
    private String contactId;
    private String headImg;
    private String thumbImg;
    private String address;
    private String senderId;
    private String memberNames;
    /**
     * Defaults to false, so an entry built only with setters reads as muted unless it is loaded
     * from a cursor.
     */
    private boolean notMuted;

    /**
     * The setters cover only some fields; sender, thumbnail, group name and mute flag come only
     * from loadFromCursor.
     */
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public void setType(int type) { this.type = type; }
    public void setSendStatus(int sendStatus) { this.sendStatus = sendStatus; }
    public void setDateTime(long dateTime) { this.dateTime = dateTime; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setText(String text) { this.text = text; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setComment(String comment) { this.comment = comment; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }

    /** The session: the contact's id or the group's id. */
    public String getUserName() { return sessionId; }
    public String getAvatar() { return headImg; }
    /** The last message's type, as the ordinal of ECMessage.Type. */
    public int getMsgType() { return type; }
    /** The last message's text. */
    public String getContent() { return text; }
    public String getNickname() { return nickname; }
    public String getComment() { return comment; }
    public int getUnreadCount() { return unreadCount; }
    /** The last message's status, as the ordinal of ECMessage.MessageStatus. */
    public int getStatus() { return sendStatus; }
    public long getTimestamp() { return dateTime; }
    public String getThumbImage() { return thumbImg; }
    /** The group's name; null for a user's session. */
    public String getAddress() { return address; }
    /** The last message's sender. */
    public String getSenderId() { return senderId; }
    /** A private group's member names, joined with commas. */
    public String getMemberNames() { return memberNames; }
    /**
     * The only value that loadFromCursor does not set; it stays null unless the caller fills it.
     */
    public void setMemberNames(String memberNames) { this.memberNames = memberNames; }
    /** @return false for a group whose messages come without notice */
    public boolean isNotMuted() { return notMuted; }

    /** Reads the row of GroupMessageDao.getSessionCursor. */
    public void loadFromCursor(Cursor cursor) {
        // Column names must match the query's result exactly, because getColumnIndex returns -1
        // for an absent column and the cursor getters do not accept that index.
        sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
        // The unread count is taken from the row as is; nothing here recomputes it from messages.
        unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        sendStatus = cursor.getInt(cursor.getColumnIndex("sendStatus"));
        dateTime = cursor.getLong(cursor.getColumnIndex("dateTime"));
        text = cursor.getString(cursor.getColumnIndex("text"));
        contactId = cursor.getString(cursor.getColumnIndex("contactid"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        comment = cursor.getString(cursor.getColumnIndex("comment"));
        headImg = cursor.getString(cursor.getColumnIndex("headimg"));
        thumbImg = cursor.getString(cursor.getColumnIndex("thunbimg"));
        address = cursor.getString(cursor.getColumnIndex("group_name"));
        senderId = cursor.getString(cursor.getColumnIndex("sender"));
        // Only the value 1 counts as not muted; 0 or any other number gives false.
        notMuted = cursor.getInt(cursor.getColumnIndex("isnotice")) == 1;
    }
}
