package com.baidu.location;

/** Stand-in for the Baidu location SDK's options: GPS or network, the coordinate system, the scan span. */
public class LocationClientOption {

    boolean openGps;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The stand-in hands on the device's coordinates as they are, in any system. */
    public void setCoorType(String coorType) {
    }

    /** @param scanSpan milliseconds between fixes; below 1000 there is one fix only */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
