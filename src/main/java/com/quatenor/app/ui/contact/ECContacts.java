package com.quatenor.app.ui.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend of the logged-in user, as the friend list of the server sends it and the local
 * contacts table keeps it. Field names are the server's JSON keys.
 */
public class ECContacts implements Parcelable {

    private int friendid;
    private String friendname;
    private int userId;
    private String userName;
    private String nickname;
    private String token;
    private String voipaccount;
    private String subToken;
    private int type;
    private int status;
    private int lv;
    private int gender;
    private String sign;
    private String thumbimg;
    private String headimg;
    private String address;
    private String brithday;
    private String email;
    private String moilePhone;
    private String voippwd;
    private int mark;
    private String comment;
    private int grade;
    private String scheme_name;

    public int getFriendid() { return friendid; }
    public void setFriendid(int friendid) { this.friendid = friendid; }
    public String getFriendname() { return friendname; }
    public void setFriendname(String friendname) { this.friendname = friendname; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getVoipaccount() { return voipaccount; }
    public void setVoipaccount(String voipaccount) { this.voipaccount = voipaccount; }
    public String getSubToken() { return subToken; }
    public void setSubToken(String subToken) { this.subToken = subToken; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getLv() { return lv; }
    public void setLv(int lv) { this.lv = lv; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getThumbimg() { return thumbimg; }
    public void setThumbimg(String thumbimg) { this.thumbimg = thumbimg; }
    public String getHeadimg() { return headimg; }
    public void setHeadimg(String headimg) { this.headimg = headimg; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getBrithday() { return brithday; }
    public void setBrithday(String brithday) { this.brithday = brithday; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMoilePhone() { return moilePhone; }
    public void setMoilePhone(String moilePhone) { this.moilePhone = moilePhone; }
    public String getVoippwd() { return voippwd; }
    public void setVoippwd(String voippwd) { this.voippwd = voippwd; }
    public int getMark() { return mark; }
    public void setMark(int mark) { this.mark = mark; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public int getGrade() { return grade; }
    public void setGrade(int grade) { this.grade = grade; }
    public String getScheme_name() { return scheme_name; }
    public void setScheme_name(String scheme_name) { this.scheme_name = scheme_name; }

    public ECContacts() {
    }

    protected ECContacts(Parcel in) {
        friendid = in.readInt();
        friendname = in.readString();
        userId = in.readInt();
        userName = in.readString();
        nickname = in.readString();
        token = in.readString();
        voipaccount = in.readString();
        subToken = in.readString();
        type = in.readInt();
        status = in.readInt();
        lv = in.readInt();
        gender = in.readInt();
        sign = in.readString();
        thumbimg = in.readString();
        headimg = in.readString();
        address = in.readString();
        brithday = in.readString();
        email = in.readString();
        moilePhone = in.readString();
        voippwd = in.readString();
        mark = in.readInt();
        comment = in.readString();
        grade = in.readInt();
        scheme_name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(friendid);
        dest.writeString(friendname);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(nickname);
        dest.writeString(token);
        dest.writeString(voipaccount);
        dest.writeString(subToken);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(lv);
        dest.writeInt(gender);
        dest.writeString(sign);
        dest.writeString(thumbimg);
        dest.writeString(headimg);
        dest.writeString(address);
        dest.writeString(brithday);
        dest.writeString(email);
        dest.writeString(moilePhone);
        dest.writeString(voippwd);
        dest.writeInt(mark);
        dest.writeString(comment);
        dest.writeInt(grade);
        dest.writeString(scheme_name);
    }

    public static final Creator<ECContacts> CREATOR = new Creator<ECContacts>() {
        @Override
        public ECContacts createFromParcel(Parcel in) {
            return new ECContacts(in);
        }

        @Override
        public ECContacts[] newArray(int size) {
            return new ECContacts[size];
        }
    };
}
