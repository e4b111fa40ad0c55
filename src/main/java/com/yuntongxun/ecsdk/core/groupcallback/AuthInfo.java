package com.yuntongxun.ecsdk.core.groupcallback;

/**
 * The service side of IM messaging.
 */
public interface AuthInfo {
}
