/*
 * Value object for a remote video's pixel size, the account that sent it and whether it belongs to
 * a meeting; AddressParser.parseRatio builds it from engine JSON.
 */
package com.yuntongxun.ecsdk;

/**
 * Size of a remote video.
 */
public class VideoRatio {

    /**
     * Not set by the constructor, so it stays null until setCallId is called.
     */
    private String callId;
    private String account;
    private int width;
    private int height;
    private boolean meeting;

    public VideoRatio(String account, int width, int height, boolean meeting) {
        this.account = account;
        this.width = width;
        this.height = height;
        this.meeting = meeting;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Whether the video is a meeting member's. */
    public boolean isMeeting() {
        return meeting;
    }
}
