/*
 * A single callback that takes one frame's bytes with its width, height and rotation.
 */
package com.yuntongxun.ecsdk.core.video;

/**
 * Receives the camera's preview frames.
 */
public interface VideoFrameListener {

    void onPreviewFrame(byte[] data, int width, int height, int rotation);
}
