/*
 * Implements the live stream manager; its destory method does nothing.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECLiveStreamManager;

/**
 * Interactive live stream.
 */
class LiveStreamController implements ECLiveStreamManager {

    void destory() {
    }
}
