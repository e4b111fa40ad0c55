package com.yuntongxun.ecsdk;

/**
 * Interactive live stream.
 */
public interface ECLiveStreamManager {
}
