/*
 * Carries one group member between components as a Parcelable. writeToParcel and the Parcel
 * constructor move the group id, account, display name, role and ban flag in that exact order. The
 * setters store values unchecked.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a group as the IM cloud keeps it: the account, its card in the group and its role.
 */
public class ECGroupMember implements Parcelable {

    private String belong;
    private String voipAccount;
    private String displayName;
    /** 1 owner, 2 manager, 3 member */
    private int role = 3;
    /**
     * Starts false and travels as 1 or 0; any other int reads back as false.
     */
    private boolean isBan;

    public ECGroupMember() {
    }

    protected ECGroupMember(Parcel in) {
        belong = in.readString();
        voipAccount = in.readString();
        displayName = in.readString();
        // role is read back as a bare int, so a code outside 1 to 3 passes through unchanged;
        // setRole checks nothing either.
        role = in.readInt();
        isBan = in.readInt() == 1;
    }

    /** The group's id. */
    public String getBelong() { return belong; }
    public void setBelong(String belong) { this.belong = belong; }
    public String getVoipAccount() { return voipAccount; }
    public void setVoipAccount(String voipAccount) { this.voipAccount = voipAccount; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public boolean isBan() { return isBan; }
    public void setBan(boolean isBan) { this.isBan = isBan; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay belong, voipAccount, displayName, role, isBan to match the
        // Parcel constructor.
        dest.writeString(belong);
        dest.writeString(voipAccount);
        dest.writeString(displayName);
        dest.writeInt(role);
        dest.writeInt(isBan ? 1 : 0);
    }

    public static final Creator<ECGroupMember> CREATOR = new Creator<ECGroupMember>() {
        @Override
        public ECGroupMember createFromParcel(Parcel in) {
            return new ECGroupMember(in);
        }

        @Override
        public ECGroupMember[] newArray(int size) {
            return new ECGroupMember[size];
        }
    };
}
