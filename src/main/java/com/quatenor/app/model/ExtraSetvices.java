/*
 * Serializable model for an extra service entry: id, name, image, type, sort key, URL and several
 * integer switches, kept as plain fields with getters and setters so the object can be passed
 * through Java serialization.
 */
package com.quatenor.app.model;

import java.io.Serializable;

public class ExtraSetvices implements Serializable {
    private int id;
    private String delsign;

    private String name;
    private String img;
    private int type;
    /**
     * sort is a string, so ordering by it is textual unless a caller parses it; for example, "10"
     * sorts before "9".
     */
    private String sort;
    private String url;
    /**
     * The is_ fields are ints, not booleans, so they default to 0 when unset and callers compare
     * them as numbers; is_grade alone is a string and defaults to null.
     */
    private int is_token;
    private int is_share;
    private int is_key;
    private int is_scheme;
    private String is_grade;

    public String getDelsign() {
        return delsign;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getIs_grade() {
        return is_grade;
    }

    public int getIs_key() {
        return is_key;
    }

    public int getIs_scheme() {
        return is_scheme;
    }

    public int getIs_share() {
        return is_share;
    }

    public int getIs_token() {
        return is_token;
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setDelsign(String delsign) {
        this.delsign = delsign;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_grade(String is_grade) {
        this.is_grade = is_grade;
    }

    public void setIs_key(int is_key) {
        this.is_key = is_key;
    }

    public void setIs_scheme(int is_scheme) {
        this.is_scheme = is_scheme;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public void setIs_token(int is_token) {
        this.is_token = is_token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
