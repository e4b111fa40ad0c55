/*
 * Represents a join intercom message that names a member account in who, parcelled as the parent's
 * fields followed by who.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

/**
 * 加入对讲消息
 */
public class ECInterPhoneJoinMsg extends ECInterPhoneMeetingMsg {

    /**
     * super(in) must run first, because in the stream writeToParcel produces the parent's fields
     * come before who.
     */
    protected ECInterPhoneJoinMsg(Parcel in) {
        super(in);
        who = in.readString();
    }

    public static final Creator<ECInterPhoneJoinMsg> CREATOR = new Creator<ECInterPhoneJoinMsg>() {
        @Override
        public ECInterPhoneJoinMsg createFromParcel(Parcel in) {
            return new ECInterPhoneJoinMsg(in);
        }

        @Override
        public ECInterPhoneJoinMsg[] newArray(int size) {
            return new ECInterPhoneJoinMsg[size];
        }
    };

    /**
     * 收到加入对讲成员成员帐号
     */
    public String getWho() {
        return who;
    }

    /**
     * 呼叫加入对讲帐号
     */
    private String who;

    /**
     * The type is always JOIN here, since this class has no constructor that takes another type.
     */
    public ECInterPhoneJoinMsg() {
        super(ECInterPhoneMeetingMsgType.JOIN);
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
