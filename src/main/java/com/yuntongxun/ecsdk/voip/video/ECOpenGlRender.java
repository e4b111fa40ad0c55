package com.yuntongxun.ecsdk.voip.video;

import com.yuntongxun.ecsdk.core.video.VideoRender;

/**
 * OpenGL renderer of an ECOpenGlView; drawing needs the media engine, absent from this build.
 */
public class ECOpenGlRender implements VideoRender {

    public void renderCapture(byte[] data, int width, int height, int length, int rotation) {
    }

    @Override
    public void delete() {
    }
}
