/*
 * Gives every meeting notification a meeting number, which goes into the parcel first, before any
 * subclass field. Being abstract, the class leaves describeContents and the CREATOR field to each
 * concrete subclass. It also nests ForbidOptions, a separate Parcelable that holds speak and
 * listen flags.
 */
package com.yuntongxun.ecsdk.meeting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the meeting notifications: the meeting they belong to. Subclasses write their own
 * fields after this class's and read them back in the same order.
 */
public abstract class ECMeetingMsg implements Parcelable {

    /** 会议号 */
    private String meetingNo;

    protected ECMeetingMsg() {
    }

    /**
     * A subclass's Parcel constructor must call this before reading its own fields, and its
     * writeToParcel must call super.writeToParcel first; otherwise every later value is read from
     * the wrong place.
     */
    protected ECMeetingMsg(Parcel in) {
        meetingNo = in.readString();
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(String meetingNo) {
        this.meetingNo = meetingNo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meetingNo);
    }

    /**
     * 禁言配置参数: whether the member may speak and may listen.
     */
    public static class ForbidOptions implements Parcelable {

        /**
         * Both flags start true, so a default ForbidOptions forbids nothing.
         */
        private boolean canSpeak = true;
        private boolean canListen = true;

        public ForbidOptions() {
        }

        public ForbidOptions(Parcel in) {
            // Each flag is one byte, and any nonzero byte reads as true.
            canSpeak = in.readByte() != 0;
            canListen = in.readByte() != 0;
        }

        public boolean isCanSpeak() {
            return canSpeak;
        }

        public void setCanSpeak(boolean canSpeak) {
            this.canSpeak = canSpeak;
        }

        public boolean isCanListen() {
            return canListen;
        }

        public void setCanListen(boolean canListen) {
            this.canListen = canListen;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (canSpeak ? 1 : 0));
            dest.writeByte((byte) (canListen ? 1 : 0));
        }

        public static final Creator<ForbidOptions> CREATOR = new Creator<ForbidOptions>() {
            @Override
            public ForbidOptions createFromParcel(Parcel in) {
                return new ForbidOptions(in);
            }

            @Override
            public ForbidOptions[] newArray(int size) {
                return new ForbidOptions[size];
            }
        };
    }
}
