/*
 * Holds one IM message as plain mutable fields: createECMessage sets only the type, and sender,
 * addressee, session, body and state are filled by setters. A new message starts as SEND and
 * SENDING, so a received message must be switched to RECEIVE, and the status moves to SUCCESS or
 * FAILED once sending ends. isMultimediaBody looks only at the body's class to tell file bodies
 * from the rest.
 */
package com.yuntongxun.ecsdk;

/**
 * An IM message: who sent it to whom, in which session, its body and its state.
 * Type and MessageStatus are stored by ordinal, so their order must stay.
 */
public class ECMessage {

    public enum Type {
        TXT, VOICE, VIDEO, IMAGE, LOCATION, FILE, RICH_TEXT, CALL, STATE, CMD, NONE
    }

    public enum MessageStatus {
        /**
         * Stored by ordinal: SENDING is 0, SUCCESS 1, FAILED 2; a value inserted before FAILED
         * would make rows stored as 2 read back as something else.
         */
        SENDING, SUCCESS, FAILED
    }

    public enum Direction {
        SEND, RECEIVE
    }

    private long id;
    /**
     * Kept apart from id, which is the row id in the app's message store.
     */
    private String msgId;
    private Type type;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private Direction direction = Direction.SEND;
    private String sessionId;
    private String from;
    private String to;
    private String nickName;
    private String userData;
    private String apsAlert;
    private long msgTime;
    private int version;
    private ECMessageBody body;

    /**
     * The body stays null until setBody, so isMultimediaBody is false for a message just created.
     */
    public static ECMessage createECMessage(Type type) {
        ECMessage msg = new ECMessage();
        msg.type = type;
        return msg;
    }

    /** @return true when the body is a file to upload or download */
    public boolean isMultimediaBody() {
        // instanceof is false for a null body and true for any subclass of ECFileMessageBody.
        return body instanceof com.yuntongxun.ecsdk.im.ECFileMessageBody;
    }

    /** The row id in the app's message store. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The sender. */
    public String getForm() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setApsAlert(String apsAlert) {
        this.apsAlert = apsAlert;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }
}
