/*
 * Presence values a user can publish and later read back through ECUserState.
 */
package com.yuntongxun.ecsdk;

/**
 * Online presence the user publishes; sent to the service by name.
 */
public enum ECPresenceType {
    ONLINE, BUSY, OFFLINE
}
