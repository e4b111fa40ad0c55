/*
 * Serializable holder of a coordinate pair, an address and an optional name, so the whole point
 * can go into an Intent extra or a Bundle.
 */
package com.quatenor.app.ui;

import java.io.Serializable;

/**
 * A point on the map with its address, as LocationActivity picks it and ShowBaiDuMapActivity shows
 * it; the name, when given, is shown above the address.
 */
public class MapLocation implements Serializable {

    /**
     * Doubles default to 0 until set, so an unset location reads as 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Null until setAddress is called.
     */
    private String address;
    private String name;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }
}
