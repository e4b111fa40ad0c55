/*
 * Model for a meeting entry with an app_id, huiyi_name, start_time, jiangshi, a type code with its
 * type_name, and the strings sheng, shi, qu and area, made parcelable for passing between
 * components. The Parcel constructor and writeToParcel must read and write the ten fields in
 * matching order and types. Getters and setters are plain accessors with no checks.
 */
package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Metting implements Parcelable {

    /**
     * app_id : 6
     * huiyi_name : 河南省馆陶县会议
     * start_time : 1467432000
     * jiangshi : 河南省馆陶县讲师
     * type : 2
     * type_name : 运营商、开发商
     * sheng :
     * shi :
     * qu :
     * area :
     */

    private int app_id;
    private String huiyi_name;
    /**
     * start_time is kept as a string, not a long, so any time arithmetic needs parsing first.
     */
    private String start_time;
    private String jiangshi;
    /**
     * type is an int code while type_name carries its text label; nothing here ties the two
     * together.
     */
    private int type;
    private String type_name;
    private String sheng;
    private String shi;
    private String qu;
    private String area;

    public Metting() {
    }

    /**
     * Reads int app_id, three strings, int type, then five strings, the same layout writeToParcel
     * produces.
     */
    protected Metting(Parcel in) {
        this.app_id = in.readInt();
        this.huiyi_name = in.readString();
        this.start_time = in.readString();
        this.jiangshi = in.readString();
        this.type = in.readInt();
        this.type_name = in.readString();
        this.sheng = in.readString();
        this.shi = in.readString();
        this.qu = in.readString();
        this.area = in.readString();
    }

    /**
     * Static factory that Android uses to rebuild Metting objects and arrays from a Parcel.
     */
    public static final Creator<Metting> CREATOR = new Creator<Metting>() {
        @Override
        public Metting createFromParcel(Parcel source) {
            return new Metting(source);
        }

        @Override
        public Metting[] newArray(int size) {
            return new Metting[size];
        }
    };

    public int getApp_id() {
        return app_id;
    }

    public String getArea() {
        return area;
    }

    public String getHuiyi_name() {
        return huiyi_name;
    }

    public String getJiangshi() {
        return jiangshi;
    }

    public String getQu() {
        return qu;
    }

    public String getSheng() {
        return sheng;
    }

    public String getShi() {
        return shi;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setHuiyi_name(String huiyi_name) {
        this.huiyi_name = huiyi_name;
    }

    public void setJiangshi(String jiangshi) {
        this.jiangshi = jiangshi;
    }

    public void setQu(String qu) {
        this.qu = qu;
    }

    public void setSheng(String sheng) {
        this.sheng = sheng;
    }

    public void setShi(String shi) {
        this.shi = shi;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two ints sit at positions 1 and 5 of the sequence; if a field is moved or retyped,
        // the constructor's reads must change the same way or every later string is read from the
        // wrong place.
        dest.writeInt(this.app_id);
        dest.writeString(this.huiyi_name);
        dest.writeString(this.start_time);
        dest.writeString(this.jiangshi);
        dest.writeInt(this.type);
        dest.writeString(this.type_name);
        dest.writeString(this.sheng);
        dest.writeString(this.shi);
        dest.writeString(this.qu);
        dest.writeString(this.area);
    }
}
