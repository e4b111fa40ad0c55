/*
 * Immutable answer for one account in a users'-state query; the constructor fixes all four fields
 * and there are no setters.
 */
package com.yuntongxun.ecsdk;

/**
 * One user's state as a users'-state query answers it.
 */
public class ECUserState {

    /**
     * The queried account id, stored exactly as passed in.
     */
    public final String userId;
    /** False for an account the cloud does not know; the fields below are then unset. */
    public final boolean exists;
    /** Whether any device of the account is connected. */
    public final boolean online;
    /** The presence the user published last, or null when it never published one. */
    public final ECPresenceType presence;

    public ECUserState(String userId, boolean exists, boolean online, ECPresenceType presence) {
        this.userId = userId;
        this.exists = exists;
        this.online = online;
        this.presence = presence;
    }
}
