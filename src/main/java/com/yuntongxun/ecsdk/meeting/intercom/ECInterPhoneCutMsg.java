/*
 * Represents a cut intercom message that adds no fields of its own, so its parcel form is exactly
 * the parent's, and the no-argument constructor fixes its type to CUT.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

/**
 * 对讲中断消息
 */
public class ECInterPhoneCutMsg extends ECInterPhoneMeetingMsg {

    protected ECInterPhoneCutMsg(Parcel in) {
        super(in);
    }

    public static final Creator<ECInterPhoneCutMsg> CREATOR = new Creator<ECInterPhoneCutMsg>() {
        @Override
        public ECInterPhoneCutMsg createFromParcel(Parcel in) {
            return new ECInterPhoneCutMsg(in);
        }

        @Override
        public ECInterPhoneCutMsg[] newArray(int size) {
            return new ECInterPhoneCutMsg[size];
        }
    };

    public ECInterPhoneCutMsg() {
        super(ECInterPhoneMeetingMsgType.CUT);
    }

}
