/*
 * Carries a control-mic intercom message that names a member account in who, and moves it across a
 * Parcel. Writing puts the parent's fields first and who last. The Parcel constructor reads them
 * back in that same order, so the two methods must change together.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

/**
 * 成员使用麦控制权限消息
 */
public class ECInterPhoneControlMicMsg extends ECInterPhoneMeetingMsg {

    /**
     * Reads who only after super(in) has consumed the parent's fields, which matches the order
     * writeToParcel uses.
     */
    protected ECInterPhoneControlMicMsg(Parcel in) {
        super(in);
        who = in.readString();
    }

    public static final Creator<ECInterPhoneControlMicMsg> CREATOR = new Creator<ECInterPhoneControlMicMsg>() {
        @Override
        public ECInterPhoneControlMicMsg createFromParcel(Parcel in) {
            return new ECInterPhoneControlMicMsg(in);
        }

        @Override
        public ECInterPhoneControlMicMsg[] newArray(int size) {
            return new ECInterPhoneControlMicMsg[size];
        }
    };

    /**
     * 获取使用麦控制权限成员帐号
     */
    public String getWho() {
        return who;
    }

    /**
     * 使用麦控制权限成员帐号
     */
    private String who;

    public ECInterPhoneControlMicMsg() {
        super(ECInterPhoneMeetingMsgType.CONTROL_MIC);
    }

    /**
     * Stores the given type as is, so getMsgType returns that value rather than CONTROL_MIC.
     */
    public ECInterPhoneControlMicMsg(ECInterPhoneMeetingMsgType msgType) {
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
