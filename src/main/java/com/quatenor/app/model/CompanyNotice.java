/*
 * Model for a notice entry whose nine fields, including id, the show flag and the date-time, are
 * all kept as strings and passed between components as a Parcel. writeToParcel and the protected
 * constructor pair up field by field in the same order. Getters and setters are plain accessors
 * with no parsing or checks.
 */
package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanyNotice implements Parcelable {

    /**
     * id : 0
     * title : 关于国庆期间物流安排的通知
     * content : 因2016年国庆节放假安排，国庆期间可取件，但物品配送将在9月n日后进行。如有疑问，请及时联系。
     * qxid :
     * qxlx :
     * qxname :
     * isshow : 0
     * datetime : 2016-09-23 23:48
     * url :
     */

    private String id;
    private String title;
    private String content;
    private String qxid;
    private String qxlx;
    private String qxname;
    /**
     * isshow is a string rather than a boolean, so any check on it has to compare text.
     */
    private String isshow;
    /**
     * datetime is kept as the text it arrived as and is not parsed into a time value.
     */
    private String datetime;
    private String url;

    public CompanyNotice() {
    }

    /**
     * Rebuilds the notice by reading the nine strings in the order writeToParcel writes them.
     */
    protected CompanyNotice(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.qxid = in.readString();
        this.qxlx = in.readString();
        this.qxname = in.readString();
        this.isshow = in.readString();
        this.datetime = in.readString();
        this.url = in.readString();
    }

    /**
     * Static factory that Android looks up by name to recreate notices from a Parcel.
     */
    public static final Creator<CompanyNotice> CREATOR = new Creator<CompanyNotice>() {
        @Override
        public CompanyNotice createFromParcel(Parcel source) {
            return new CompanyNotice(source);
        }

        @Override
        public CompanyNotice[] newArray(int size) {
            return new CompanyNotice[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getId() {
        return id;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getQxid() {
        return qxid;
    }

    public String getQxlx() {
        return qxlx;
    }

    public String getQxname() {
        return qxname;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public void setQxid(String qxid) {
        this.qxid = qxid;
    }

    public void setQxlx(String qxlx) {
        this.qxlx = qxlx;
    }

    public void setQxname(String qxname) {
        this.qxname = qxname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence id, title, content, qxid, qxlx, qxname, isshow, datetime, url is the Parcel
        // layout; adding a field anywhere requires the same addition in the constructor.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.qxid);
        dest.writeString(this.qxlx);
        dest.writeString(this.qxname);
        dest.writeString(this.isshow);
        dest.writeString(this.datetime);
        dest.writeString(this.url);
    }
}
