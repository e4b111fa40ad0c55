/*
 * Holds one chat message that matched a search, with the session's id, the contact's nickname and
 * image, the text and the time, so a result can be passed between screens as a Parcelable.
 * writeToParcel and the Parcel constructor both use the order friendName, nickName, friendImg,
 * text, time. The time goes as a long, through writeLong and readLong.
 */
package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message that matched a search, with the session's contact.
 */
public class SearchTextEntity implements Parcelable {

    /** The session: the contact's or the group's id. */
    private String friendName;
    private String nickName;
    private String friendImg;
    private String text;
    /**
     * The message time as a long; this class does not fix its unit.
     */
    private long time;

    public SearchTextEntity() {
    }

    /**
     * Reads in the same order writeToParcel writes, with the long last.
     */
    protected SearchTextEntity(Parcel in) {
        friendName = in.readString();
        nickName = in.readString();
        friendImg = in.readString();
        text = in.readString();
        time = in.readLong();
    }

    public static final Creator<SearchTextEntity> CREATOR = new Creator<SearchTextEntity>() {
        @Override
        public SearchTextEntity createFromParcel(Parcel in) {
            return new SearchTextEntity(in);
        }

        @Override
        public SearchTextEntity[] newArray(int size) {
            return new SearchTextEntity[size];
        }
    };

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFriendImg() {
        return friendImg;
    }

    public void setFriendImg(String friendImg) {
        this.friendImg = friendImg;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and a long.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendName);
        dest.writeString(nickName);
        dest.writeString(friendImg);
        dest.writeString(text);
        dest.writeLong(time);
    }
}
