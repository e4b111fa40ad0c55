package com.quatenor.app.ui.chatting.model;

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
}
