/*
 * A read-only holder of a video category's id and name and of its MovieBean list under
 * custom_view. That list is null if it was never filled.
 */
package com.quatenor.app.ui.information.bean;

import java.util.List;

/**
 * A video category with its first videos.
 */
public class MoviceTypeBean {

    private String id;
    private String catname;
    private List<MovieBean> custom_view;

    public String getId() {
        return id;
    }

    public String getCatname() {
        return catname;
    }

    public List<MovieBean> getCustom_view() {
        return custom_view;
    }
}
