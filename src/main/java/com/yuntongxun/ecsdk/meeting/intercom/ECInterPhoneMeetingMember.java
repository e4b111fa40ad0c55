/*
 * Describes one intercom meeting member as an account string plus a mic-control state and an
 * online state, each with a default. It adds these three values to its parcel form after the
 * parent's fields, writing and reading them in the order member, mic, online. Each enum state
 * travels as its name string and is turned back into a constant with valueOf.
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;

import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

public class ECInterPhoneMeetingMember extends ECMeetingMember {

    protected ECInterPhoneMeetingMember(Parcel in) {
        super(in);
        member = in.readString();
        // valueOf throws if the name is not a constant of the enum, so renaming or removing a
        // constant breaks reading parcels written with the old name.
        mic = Mic.valueOf(in.readString());
        online = Online.valueOf(in.readString());
    }

    public static final Creator<ECInterPhoneMeetingMember> CREATOR = new Creator<ECInterPhoneMeetingMember>() {
        @Override
        public ECInterPhoneMeetingMember createFromParcel(Parcel in) {
            return new ECInterPhoneMeetingMember(in);
        }

        @Override
        public ECInterPhoneMeetingMember[] newArray(int size) {
            return new ECInterPhoneMeetingMember[size];
        }
    };

    public String getMember() {
        return member;
    }

    public void setMember(String Member) {
        this.member = Member;
    }
    public ECInterPhoneMeetingMember(String Member) {
        super();
        this.member = Member;
    }
    //成员帐号
    private String member;

    private Mic mic = Mic.MIC_UN_CONTROLLER;

    private Online online = Online.UN_ONLINE;


    public enum Mic {
        MIC_UN_CONTROLLER, MIC_CONTROLLER
    }

    public enum Online {
        UN_ONLINE, ONLINE
    }

    public Mic getMic() {
        return mic;
    }

    public void setMic(Mic mic) {
        this.mic = mic;
    }

    public Online getOnline() {
        return online;
    }

    public void setOnline(Online online) {
        this.online = online;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(member);
        // A null state is written as its default's name, so the reader's valueOf always gets a
        // valid name.
        if (mic == null) {
            dest.writeString(Mic.MIC_UN_CONTROLLER.name());
        } else dest.writeString(mic.name());
        if (online == null) {
            dest.writeString(Online.UN_ONLINE.name());
        } else dest.writeString(online.name());
    }
}
