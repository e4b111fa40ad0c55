package com.yuntongxun.ecsdk;

/**
 * Size of a remote video.
 */
public class VideoRatio {
}
