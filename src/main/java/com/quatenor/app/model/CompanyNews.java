/*
 * Read-only holder for one news list item: its link, title, description, creation time and
 * thumbnail, each returned as stored, since the class has no setters.
 */
package com.quatenor.app.model;

/**
 * One item of the company news (公司动态) list.
 */
public class CompanyNews {

    private String url;
    private String title;
    private String description;
    /**
     * The creation time is kept as the string it was given, and no date parsing happens here.
     */
    private String create_time;
    private String thumb;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getThumb() {
        return thumb;
    }
}
