package com.yuntongxun.ecsdk.core.groupcallback;

/**
 * Call events the call service reports.
 */
public interface VoIPCallback {
}
