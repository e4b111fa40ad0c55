/*
 * Represents a release-mic intercom message that names, in who, the account that gave up mic
 * control. It writes who after the parent's fields, and the Parcel constructor reads it back after
 * super(in) in the same order.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

/**
 * 结束使用麦权限时收到此消息
 */
public class ECInterPhoneReleaseMicMsg extends ECInterPhoneMeetingMsg {

    protected ECInterPhoneReleaseMicMsg(Parcel in) {
        super(in);
        who = in.readString();
    }

    public static final Creator<ECInterPhoneReleaseMicMsg> CREATOR = new Creator<ECInterPhoneReleaseMicMsg>() {
        @Override
        public ECInterPhoneReleaseMicMsg createFromParcel(Parcel in) {
            return new ECInterPhoneReleaseMicMsg(in);
        }

        @Override
        public ECInterPhoneReleaseMicMsg[] newArray(int size) {
            return new ECInterPhoneReleaseMicMsg[size];
        }
    };

    /**
     * 获取释放麦控制权限成员帐号
     */
    public String getWho() {
        return who;
    }

    /**
     * 释放麦控制权限成员帐号
     */
    private String who;

    public ECInterPhoneReleaseMicMsg() {
        super(ECInterPhoneMeetingMsgType.RELEASE_MIC);
    }

    /**
     * Keeps the given type, so getMsgType reports that value instead of RELEASE_MIC.
     */
    public ECInterPhoneReleaseMicMsg(ECInterPhoneMeetingMsgType msgType) {
        super(msgType);
    }

    public void setWho(String who) {
        this.who = who;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(who);
    }
}
