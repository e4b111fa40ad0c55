/*
 * Model for a dated event record holding an id, category, thumbnail path, text fields, ordering
 * value and counters, made parcelable so it can go into an Intent or Bundle. The protected
 * constructor and writeToParcel are a matched pair that must list the fourteen fields in the same
 * order and with the same types: ints, strings, and three longs for the timestamps. The rest is
 * plain getters and setters with no validation.
 */
package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BigEvent implements Parcelable {

    /**
     * id : 5
     * catid : 0
     * thumb : 20150527\1432715412507521.jpg
     * keywords : aaa
     * description : bbb
     * listorder : 0
     * happend_time : 1432644304
     * create_time : 1432715412
     * update_time : 1435294351
     * status : 0
     * type : 0
     * hits : 0
     * year : 2015
     * month : 4
     */

    private int id;
    private int catid;
    private String thumb;
    private String keywords;
    private String description;
    private int listorder;
    /**
     * The three timestamps are longs while year and month are separate ints; nothing here derives
     * one from the other, so callers keep them consistent themselves.
     */
    private long happend_time;
    private long create_time;
    private long update_time;
    private int status;
    private int type;
    private int hits;
    private int year;
    private int month;

    public BigEvent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading a long where an int was
     * written would misalign every value after it.
     */
    protected BigEvent(Parcel in) {
        this.id = in.readInt();
        this.catid = in.readInt();
        this.thumb = in.readString();
        this.keywords = in.readString();
        this.description = in.readString();
        this.listorder = in.readInt();
        this.happend_time = in.readLong();
        this.create_time = in.readLong();
        this.update_time = in.readLong();
        this.status = in.readInt();
        this.type = in.readInt();
        this.hits = in.readInt();
        this.year = in.readInt();
        this.month = in.readInt();
    }

    /**
     * Static factory that Android uses to rebuild BigEvent objects and arrays from a Parcel.
     */
    public static final Creator<BigEvent> CREATOR = new Creator<BigEvent>() {
        @Override
        public BigEvent createFromParcel(Parcel source) {
            return new BigEvent(source);
        }

        @Override
        public BigEvent[] newArray(int size) {
            return new BigEvent[size];
        }
    };

    /**
     * Returns the same shared instance held in the static CREATOR field.
     */
    public static Creator<BigEvent> getCREATOR() {
        return CREATOR;
    }

    public int getCatid() {
        return catid;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getDescription() {
        return description;
    }

    public long getHappend_time() {
        return happend_time;
    }

    public int getHits() {
        return hits;
    }

    public int getId() {
        return id;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getListorder() {
        return listorder;
    }

    public int getMonth() {
        return month;
    }

    public int getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public int getType() {
        return type;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public int getYear() {
        return year;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHappend_time(long happend_time) {
        this.happend_time = happend_time;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setListorder(int listorder) {
        this.listorder = listorder;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order and types must stay in step with the Parcel constructor: int id, int catid,
        // three strings, int listorder, three longs, then five ints.
        dest.writeInt(this.id);
        dest.writeInt(this.catid);
        dest.writeString(this.thumb);
        dest.writeString(this.keywords);
        dest.writeString(this.description);
        dest.writeInt(this.listorder);
        // Timestamps are written as 64-bit longs and read back with readLong, so changing the type
        // of one of these fields means changing both sides together.
        dest.writeLong(this.happend_time);
        dest.writeLong(this.create_time);
        dest.writeLong(this.update_time);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeInt(this.hits);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
    }

}
