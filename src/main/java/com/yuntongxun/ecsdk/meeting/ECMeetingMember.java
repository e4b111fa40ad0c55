/*
 * Carries one meeting member between components as a Parcelable, writing the account and then the
 * role and reading them back in that order. The role is a free string, and nothing here limits it
 * to particular names.
 */
package com.yuntongxun.ecsdk.meeting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A meeting's member as the member list reports it: its account and, in voice and video
 * meetings, its role (member, viceAdmin or admin).
 */
public class ECMeetingMember implements Parcelable {

    private String number;
    private String role;

    public ECMeetingMember() {
    }

    /**
     * Must read number before role to match writeToParcel; swapping the order on one side only
     * would swap the two values.
     */
    protected ECMeetingMember(Parcel in) {
        number = in.readString();
        role = in.readString();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(role);
    }

    public static final Creator<ECMeetingMember> CREATOR = new Creator<ECMeetingMember>() {
        @Override
        public ECMeetingMember createFromParcel(Parcel in) {
            return new ECMeetingMember(in);
        }

        @Override
        public ECMeetingMember[] newArray(int size) {
            // Only allocates; every slot starts null.
            return new ECMeetingMember[size];
        }
    };
}
