/*
 * A read-only holder of a category's numeric id and name, with getters only and no constructor
 * that sets them.
 */
package com.quatenor.app.ui.information.bean;

/**
 * A goods category of the mall.
 */
public class CategoryBean {

    private int category_id;
    private String category_name;

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }
}
