/*
 * Pairs a camera's name with the array of capture modes it offers; both fields are public.
 */
package com.yuntongxun.ecsdk;

/**
 * A camera of the device.
 */
public class CameraInfo {

    /** The media engine's name of the camera, such as "Camera 1, Facing front, Orientation 270". */
    public String name;
    public CameraCapability[] caps;
}
