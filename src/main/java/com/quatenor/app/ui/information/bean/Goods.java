/*
 * A read-only holder of a goods item's id, name and image path, with getters only. The id is a
 * string here, unlike CategoryBean's numeric id.
 */
package com.quatenor.app.ui.information.bean;

/**
 * A goods item of the mall; img_normal is a path on the mall's server.
 */
public class Goods {

    private String goods_id;
    private String goods_name;
    private String img_normal;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getImg_normal() {
        return img_normal;
    }
}
