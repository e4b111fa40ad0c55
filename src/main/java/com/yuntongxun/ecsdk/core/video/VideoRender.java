package com.yuntongxun.ecsdk.core.video;

/**
 * Draws one video stream.
 */
public interface VideoRender {

    void delete();
}
