package com.yuntongxun.ecsdk;

/**
 * Customer-service desk.
 */
public interface ECDeskManager {
}
