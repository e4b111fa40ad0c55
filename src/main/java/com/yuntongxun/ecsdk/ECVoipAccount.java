/*
 * Parcelable holder for an account string and a voip flag; CREATOR delegates unparceling to
 * ECVoipAccountCreator, which calls the protected Parcel constructor.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECVoipAccount implements Parcelable {

    private String account;

    private boolean voip;

    public ECVoipAccount() {
        super();
    }

    public static final Creator<ECVoipAccount> CREATOR = new ECVoipAccountCreator();

    protected ECVoipAccount(Parcel in) {
        this.account = in.readString();
        // Reads in the order writeToParcel writes: the string, then one byte where any nonzero
        // value means true.
        this.voip = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeByte((byte) (this.voip ? 1 : 0));
    }

    public String getAccount() {
        return this.account;
    }

    public boolean isVoip() {
        return this.voip;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setIsVoip(boolean isVoip) {
        this.voip = isVoip;
    }
}
