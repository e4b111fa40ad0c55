package com.yuntongxun.ecsdk.core.groupcallback;

/**
 * The service side of live chat rooms.
 */
public interface ContactService {
}
