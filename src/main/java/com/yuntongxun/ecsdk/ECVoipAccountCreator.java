/*
 * Rebuilds ECVoipAccount from a Parcel via its protected constructor; newArray returns an array of
 * nulls of the given size.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

final class ECVoipAccountCreator implements Parcelable.Creator<ECVoipAccount> {
    public final ECVoipAccount createFromParcel(Parcel source) {
        return new ECVoipAccount(source);
    }

    public final ECVoipAccount[] newArray(int size) {
        return new ECVoipAccount[size];
    }
}
