package com.yuntongxun.ecsdk.core.video;

/**
 * Knows which view each video stream is drawn in.
 */
public interface RenderRegistry {
}
