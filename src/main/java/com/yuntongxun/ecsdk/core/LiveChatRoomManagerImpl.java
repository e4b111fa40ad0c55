/*
 * Implements the live chat room manager and holds only the contact service it was built with; it
 * adds no methods of its own.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECLiveChatRoomManager;
import com.yuntongxun.ecsdk.core.groupcallback.ContactService;

/**
 * Live chat rooms over the service's contact side.
 */
class LiveChatRoomManagerImpl implements ECLiveChatRoomManager {

    private final ContactService service;

    LiveChatRoomManagerImpl(ContactService service) {
        this.service = service;
    }
}
