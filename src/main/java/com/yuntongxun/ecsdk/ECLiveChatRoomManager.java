package com.yuntongxun.ecsdk;

/**
 * Live chat rooms.
 */
public interface ECLiveChatRoomManager {
}
