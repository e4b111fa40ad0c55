/*
 * Holds one video and can be passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same five strings in the same order: id, name, thumb,
 * description, url. A field added to one must be added to the other at the same place. Apart from
 * that constructor, which CREATOR uses, nothing sets the fields.
 */
package com.quatenor.app.ui.information.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video: its name, thumbnail path, description and stream address.
 */
public class MovieBean implements Parcelable {

    private String id;
    private String name;
    private String thumb;
    private String description;
    private String url;

    /**
     * Reads back in exactly the order that writeToParcel writes.
     */
    protected MovieBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        thumb = in.readString();
        description = in.readString();
        url = in.readString();
    }

    public static final Creator<MovieBean> CREATOR = new Creator<MovieBean>() {
        @Override
        public MovieBean createFromParcel(Parcel source) {
            return new MovieBean(source);
        }

        @Override
        public MovieBean[] newArray(int size) {
            return new MovieBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors, only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeString(description);
        dest.writeString(url);
    }
}
