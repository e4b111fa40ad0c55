package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend request, with the sender's avatar.
 */
public class NewFriend implements Parcelable {

    private String heading;
    private String thumbimg;

    public NewFriend() {
    }

    protected NewFriend(Parcel in) {
        heading = in.readString();
        thumbimg = in.readString();
    }

    public static final Creator<NewFriend> CREATOR = new Creator<NewFriend>() {
        @Override
        public NewFriend createFromParcel(Parcel in) {
            return new NewFriend(in);
        }

        @Override
        public NewFriend[] newArray(int size) {
            return new NewFriend[size];
        }
    };

    /** The avatar: an URL, a server path or a file on the device. */
    public String getHeading() {
        return heading;
    }

    public String getThumbimg() {
        return thumbimg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(heading);
        dest.writeString(thumbimg);
    }
}
