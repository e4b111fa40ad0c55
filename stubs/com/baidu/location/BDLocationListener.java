package com.baidu.location;

/** Stand-in for the Baidu location SDK's listener of fixes. */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
