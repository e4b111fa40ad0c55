/*
 * Reports how a friend request ends: sent, accepted with the friend's profile, turned down with
 * the backend's message, or failed.
 */
package com.quatenor.app.callback;

import com.quatenor.app.ui.contact.ECContacts;

/**
 * The backend's answer to a friend request.
 */
public interface FriendRequestCallback {

    void onRequestSent(String id);

    /** The two are friends now; the contact is the friend's profile. */
    void onContactLoaded(String id, ECContacts contact);

    void onRequestRejected(String message);

    void onRequestFailed(String id);
}
