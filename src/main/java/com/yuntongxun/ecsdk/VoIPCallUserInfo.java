/*
 * Immutable pair of display details; both values are fixed at construction and have no setters.
 */
package com.yuntongxun.ecsdk;

/**
 * Nickname and phone number shown to the callee.
 */
public class VoIPCallUserInfo {

    private final String nickName;
    private final String phoneNumber;

    /**
     * Stores both values as given, null included.
     */
    public VoIPCallUserInfo(String nickName, String phoneNumber) {
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
