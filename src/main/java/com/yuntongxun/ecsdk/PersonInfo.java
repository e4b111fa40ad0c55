/*
 * Parcelable profile record holding a user id, a version number, nick name, sex, birth and sign,
 * with getters, setters and a toString. writeToParcel and the Parcel constructor share one field
 * order (version, nickName, sex name, birth, sign, userId) that differs from declaration order, so
 * both must change together. Sex travels as its enum name string.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.core.util.StringUtils;

public class PersonInfo implements Parcelable {

    public enum Sex {MALE, FEMALE}

    private String userId;

    private int version;
    private String nickName;
    private Sex sex;
    private String birth;
    private String sign;


    @SuppressWarnings("unused")
    public PersonInfo() {
        super();
        // Only this constructor defaults sex to MALE; the Parcel constructor leaves sex null when
        // the parcel holds an empty sex name.
        sex = Sex.MALE;

    }

    public static final Creator<PersonInfo> CREATOR = new PersonInfoCreator();

    protected PersonInfo(Parcel in) {
        this.version = in.readInt();
        this.nickName = in.readString();
        String sex = in.readString();
        // Sex.valueOf throws IllegalArgumentException for any name other than MALE or FEMALE;
        // writeToParcel only ever writes one of those two.
        if (!StringUtils.isEmpty(sex)) {
            this.sex = Sex.valueOf(sex);
        }
        this.birth = in.readString();
        this.sign = in.readString();
        this.userId = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        // safeString turns a null string into an empty one, so a null nickName, birth, sign or
        // userId does not survive a round trip as null.
        dest.writeString(StringUtils.safeString(this.nickName));

        if (this.sex != null) {
            dest.writeString(this.sex.name());

        } else {
            // A null sex is written as MALE, so it comes back as MALE rather than null after a
            // round trip.
            dest.writeString(Sex.MALE.name());
        }
        dest.writeString(StringUtils.safeString(this.birth));
        dest.writeString(StringUtils.safeString(this.sign));
        dest.writeString(StringUtils.safeString(userId));

    }

    public String getBirth() {
        return this.birth;
    }

    public String getNickName() {
        return this.nickName;
    }

    public Sex getSex() {
        return this.sex;
    }

    public String getSign() {
        return this.sign;
    }

    public String getUserId() {
        return userId;
    }

    public int getVersion() {
        return this.version;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PersonInfo{");
        // Null fields print as the text null inside quotes, e.g. userId='null'.
        sb.append("userId='").append(userId).append('\'');
        sb.append(", version=").append(version);
        sb.append(", nickName='").append(nickName).append('\'');
        sb.append(", sex=").append(sex);
        sb.append(", birth='").append(birth).append('\'');
        sb.append(", sign='").append(sign).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
