package com.yuntongxun.ecsdk.core;

/**
 * Marks the SDK's result listeners.
 */
public interface BaseListener {
}
