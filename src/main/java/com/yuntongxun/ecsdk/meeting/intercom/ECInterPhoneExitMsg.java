/*
 * Represents an exit intercom message that names an account in who; writeToParcel appends who
 * after the parent's fields, and the Parcel constructor reads it back from the same place.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

/**
 * 退出对讲消息
 */
public class ECInterPhoneExitMsg extends ECInterPhoneMeetingMsg {

    private String who;

    /**
     * who may come back null, because Parcel keeps a null string as null.
     */
    protected ECInterPhoneExitMsg(Parcel in) {
        super(in);
        who = in.readString();
    }

    public static final Creator<ECInterPhoneExitMsg> CREATOR = new Creator<ECInterPhoneExitMsg>() {
        @Override
        public ECInterPhoneExitMsg createFromParcel(Parcel in) {
            return new ECInterPhoneExitMsg(in);
        }

        @Override
        public ECInterPhoneExitMsg[] newArray(int size) {
            return new ECInterPhoneExitMsg[size];
        }
    };

    public ECInterPhoneExitMsg() {
        super(ECInterPhoneMeetingMsgType.EXIT);
    }

    public String getWho() {
        return who;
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
