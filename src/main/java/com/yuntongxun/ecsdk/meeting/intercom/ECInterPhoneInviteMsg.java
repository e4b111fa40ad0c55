/*
 * Represents an invite intercom message with a sender account and a long time value. Its parcel
 * layout is the parent's fields, then from, then time, and the Parcel constructor reads them in
 * exactly that order; swapping the two reads would misread the stream.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

/**
 * 邀请对讲消息
 */
public class ECInterPhoneInviteMsg extends ECInterPhoneMeetingMsg {

    private String from;
    private long time;

    protected ECInterPhoneInviteMsg(Parcel in) {
        super(in);
        from = in.readString();
        time = in.readLong();
    }

    public static final Creator<ECInterPhoneInviteMsg> CREATOR = new Creator<ECInterPhoneInviteMsg>() {
        @Override
        public ECInterPhoneInviteMsg createFromParcel(Parcel in) {
            return new ECInterPhoneInviteMsg(in);
        }

        @Override
        public ECInterPhoneInviteMsg[] newArray(int size) {
            return new ECInterPhoneInviteMsg[size];
        }
    };


    public ECInterPhoneInviteMsg() {
        super(ECInterPhoneMeetingMsgType.INVITE);
    }

    /**
     * Keeps whatever type is passed in, so an instance built this way reports that type instead of
     * INVITE.
     */
    public ECInterPhoneInviteMsg(ECInterPhoneMeetingMsgType msgType) {
        super(msgType);
    }

    public String getFrom() {
        return from;
    }

    public long getTime() {
        return time;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(from);
        dest.writeLong(time);
    }
}
