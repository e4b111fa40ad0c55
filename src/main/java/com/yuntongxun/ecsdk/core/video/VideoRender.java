/*
 * Requires only delete; drawing setup lives in subinterfaces such as RenderSurface.
 */
package com.yuntongxun.ecsdk.core.video;

/**
 * Draws one video stream, with OpenGL ES 2 where the host has it (ECOpenGlRender); without it,
 * nothing is drawn.
 */
public interface VideoRender {

    void delete();
}
