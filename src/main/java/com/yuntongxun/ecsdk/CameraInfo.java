package com.yuntongxun.ecsdk;

/**
 * A camera of the device.
 */
public class CameraInfo {
}
