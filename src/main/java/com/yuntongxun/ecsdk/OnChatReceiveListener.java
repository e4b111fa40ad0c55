package com.yuntongxun.ecsdk;

/**
 * Receives IM messages and notices.
 */
public interface OnChatReceiveListener {
}
