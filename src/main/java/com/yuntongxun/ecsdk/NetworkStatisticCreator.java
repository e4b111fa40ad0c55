/*
 * Creator behind NetworkStatistic.CREATOR: createFromParcel calls the protected Parcel constructor
 * and newArray returns a null-filled array of the given size.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

final class NetworkStatisticCreator implements Parcelable.Creator<NetworkStatistic> {
    public final NetworkStatistic createFromParcel(final Parcel source) {
        return new NetworkStatistic(source);
    }

    public final NetworkStatistic[] newArray(final int size) {
        return new NetworkStatistic[size];
    }

}
