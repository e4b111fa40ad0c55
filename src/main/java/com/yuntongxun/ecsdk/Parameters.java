/*
 * Parcelable bundle of an input file name, an output file name and three floats (tempo, pitch and
 * speed), all public and unchecked. writeToParcel writes the two strings then the three floats,
 * and the Parcel constructor reads them back in that same order; ParametersCreator supplies
 * CREATOR.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Parameters implements Parcelable {

    public String inFileName;
    public String outFileName;
    public float tempo, pitch, speed;


    public Parameters() {
        super();
    }


    public static final Creator<Parameters> CREATOR = new ParametersCreator();

    protected Parameters(Parcel in) {
        this.inFileName = in.readString();
        this.outFileName = in.readString();
        this.tempo = in.readFloat();
        this.pitch = in.readFloat();
        this.speed = in.readFloat();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inFileName);
        dest.writeString(this.outFileName);
        dest.writeFloat(this.tempo);
        dest.writeFloat(this.pitch);
        dest.writeFloat(this.speed);
    }
}
