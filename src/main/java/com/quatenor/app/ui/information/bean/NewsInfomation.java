/*
 * A read-only holder of one news item, with getters only. create_time, in seconds, must be
 * multiplied by 1000 for a Java millisecond time, and isnew is kept as an int.
 */
package com.quatenor.app.ui.information.bean;

/**
 * One news item of the 资讯 lists and banner; create_time is in seconds.
 */
public class NewsInfomation {

    private String id;
    private String title;
    private String thumb;
    private String description;
    private long create_time;
    private int isnew;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getIsnew() {
        return isnew;
    }
}
