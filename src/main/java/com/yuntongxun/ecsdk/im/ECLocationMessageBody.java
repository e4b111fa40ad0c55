/*
 * Holds a place's latitude, longitude and title, all fixed at construction. No range is checked,
 * so a latitude of 200 is stored as given.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A location message's body: the place's title and its coordinates.
 */
public class ECLocationMessageBody extends ECMessageBody {

    private final double latitude;
    private final double longitude;
    private final String title;

    public ECLocationMessageBody(double latitude, double longitude, String title) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }
}
