/*
 * Creator for PersonInfo: createFromParcel calls the protected Parcel constructor; newArray
 * returns a null-filled array.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

final class PersonInfoCreator implements Parcelable.Creator<PersonInfo> {
    public final PersonInfo createFromParcel(final Parcel source) {
        return new PersonInfo(source);
    }

    public final PersonInfo[] newArray(final int size) {
        return new PersonInfo[size];
    }

}
