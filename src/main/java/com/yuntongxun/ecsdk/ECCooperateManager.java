package com.yuntongxun.ecsdk;

/**
 * Cooperation whiteboard.
 */
public interface ECCooperateManager {
}
