package com.yuntongxun.ecsdk;

/**
 * IM messaging; its operations come with the IM work.
 */
public interface ECChatManager {
}
