/*
 * A plain data holder for a capture width, height and highest frame rate.
 */
package com.yuntongxun.ecsdk;

/**
 * A capture size and frame rate a camera offers.
 */
public class CameraCapability {

    public int width;
    public int height;
    public int maxFPS;
}
