package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's marker image: the drawable it is made from. */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
