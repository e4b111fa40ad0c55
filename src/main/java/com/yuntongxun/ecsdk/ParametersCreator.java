/*
 * Creator for Parameters: createFromParcel uses the protected Parcel constructor; newArray returns
 * a null-filled array.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

final class ParametersCreator implements Parcelable.Creator<Parameters> {
    public final Parameters createFromParcel(final Parcel source) {
        return new Parameters(source);
    }

    public final Parameters[] newArray(final int size) {
        return new Parameters[size];
    }

}
