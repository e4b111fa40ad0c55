/*
 * Parcelable record of a call's traffic: a duration plus four byte counters, split by mobile and
 * Wi-Fi and by direction, each a long with a plain getter and setter. writeToParcel and the Parcel
 * constructor handle the five fields in one fixed order, and CREATOR routes unparceling through
 * NetworkStatisticCreator.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkStatistic implements Parcelable {

    /**
     * 通话计时
     */
    private long duration;


    /**
     * These counters and duration start at 0 under the no-argument constructor, since long fields
     * default to zero.
     */
    private long mobileTxBytes;
    private long mobileRxBytes;
    private long wifiTxBytes;
    private long wifiRxBytes;

    @SuppressWarnings("unused")
    public NetworkStatistic() {
        super();
    }

    /**
     * Field order here must match writeToParcel exactly (duration, mobileTx, mobileRx, wifiTx,
     * wifiRx); all five are longs, so a swapped pair would not fail but would silently exchange
     * values.
     */
    protected NetworkStatistic(Parcel in) {
        this.duration = in.readLong();
        this.mobileTxBytes = in.readLong();
        this.mobileRxBytes = in.readLong();
        this.wifiTxBytes = in.readLong();
        this.wifiRxBytes = in.readLong();
    }

    public static final Creator<NetworkStatistic> CREATOR = new NetworkStatisticCreator();

    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public long getMobileRxBytes() {
        return mobileRxBytes;
    }

    public long getMobileTxBytes() {
        return mobileTxBytes;
    }

    public long getWifiRxBytes() {
        return wifiRxBytes;
    }

    public long getWifiTxBytes() {
        return wifiTxBytes;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMobileRxBytes(long mobileRxBytes) {
        this.mobileRxBytes = mobileRxBytes;
    }

    public void setMobileTxBytes(long mobileTxBytes) {
        this.mobileTxBytes = mobileTxBytes;
    }

    public void setWifiRxBytes(long wifiRxBytes) {
        this.wifiRxBytes = wifiRxBytes;
    }

    public void setWifiTxBytes(long wifiTxBytes) {
        this.wifiTxBytes = wifiTxBytes;
    }

    /**
     * Lists the fields in parcel order, e.g. a fresh instance prints NetworkStatistic{duration=0,
     * mobileTxBytes=0, mobileRxBytes=0, wifiTxBytes=0, wifiRxBytes=0}.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("NetworkStatistic{");
        sb.append("duration=").append(this.duration);
        sb.append(", mobileTxBytes=").append(this.mobileTxBytes);
        sb.append(", mobileRxBytes=").append(this.mobileRxBytes);
        sb.append(", wifiTxBytes=").append(this.wifiTxBytes);
        sb.append(", wifiRxBytes=").append(this.wifiRxBytes);
        sb.append('}');
        return sb.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.duration);
        dest.writeLong(this.mobileTxBytes);
        dest.writeLong(this.mobileRxBytes);
        dest.writeLong(this.wifiTxBytes);
        dest.writeLong(this.wifiRxBytes);
    }
}
