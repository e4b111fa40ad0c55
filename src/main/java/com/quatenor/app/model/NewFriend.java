/*
 * Carries one friend request between screens: the sender's user name, the note, the request state,
 * and a copy of the sender's profile. setProfile copies nickname, avatar, thumbnail, signature,
 * level and grade from a contact, and leaves userName, remark and isAgree untouched. writeToParcel
 * and the Parcel constructor share one fixed order: avatar, thumbnail, user name, nickname,
 * remark, state, signature, level, grade. That order differs from the field order, so a new field
 * must go in at the same place on both sides.
 */
package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatenor.app.ui.contact.ECContacts;

/**
 * A friend request: the sender, the note, whether it was accepted, and the sender's profile
 * with the avatar.
 */
public class NewFriend implements Parcelable {

    private String userName;
    private String nickName;
    private String remark;
    /** 0 waiting, 1 accepted, 2 refused */
    private int isAgree;
    private String heading;
    /**
     * Has a getter but no setter, so it is filled only by setProfile or by unparcelling.
     */
    private String thumbimg;
    private String sign;
    private int lv;
    private int grade;

    public NewFriend() {
    }

    /**
     * Reads strictly in writeToParcel's order, because parcel values carry no names and a mismatch
     * shifts every later field.
     */
    protected NewFriend(Parcel in) {
        heading = in.readString();
        thumbimg = in.readString();
        userName = in.readString();
        nickName = in.readString();
        remark = in.readString();
        isAgree = in.readInt();
        sign = in.readString();
        lv = in.readInt();
        grade = in.readInt();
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

    /** Takes the sender's nickname, avatar, signature, level and grade from the profile. */
    public void setProfile(ECContacts contact) {
        // Each value overwrites the current one, even when the contact's value is null, so an
        // earlier nickname or avatar is not kept.
        nickName = contact.getNickname();
        heading = contact.getHeadimg();
        thumbimg = contact.getThumbimg();
        sign = contact.getSign();
        lv = contact.getLv();
        grade = contact.getGrade();
    }

    /** The avatar: an URL, a server path or a file on the device. */
    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getThumbimg() {
        return thumbimg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsAgree() {
        return isAgree;
    }

    public void setIsAgree(int isAgree) {
        this.isAgree = isAgree;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay identical to the reads in the Parcel constructor.
        dest.writeString(heading);
        dest.writeString(thumbimg);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(remark);
        dest.writeInt(isAgree);
        dest.writeString(sign);
        dest.writeInt(lv);
        dest.writeInt(grade);
    }
}
