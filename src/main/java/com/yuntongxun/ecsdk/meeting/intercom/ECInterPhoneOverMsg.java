/*
 * Represents an over intercom message that adds no fields, so its parcel form is only the
 * parent's, and the public constructor fixes its type to OVER.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

/**
 * 结束对讲消息
 */
public class ECInterPhoneOverMsg extends ECInterPhoneMeetingMsg {

    protected ECInterPhoneOverMsg(Parcel in) {
        super(in);
    }

    public static final Creator<ECInterPhoneOverMsg> CREATOR = new Creator<ECInterPhoneOverMsg>() {
        @Override
        public ECInterPhoneOverMsg createFromParcel(Parcel in) {
            return new ECInterPhoneOverMsg(in);
        }

        @Override
        public ECInterPhoneOverMsg[] newArray(int size) {
            return new ECInterPhoneOverMsg[size];
        }
    };

    public ECInterPhoneOverMsg() {
        super(ECInterPhoneMeetingMsgType.OVER);
    }

}
