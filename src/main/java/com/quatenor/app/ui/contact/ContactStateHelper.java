/*
 * Reports every user as offline: isOnline ignores the name and always returns false.
 */
package com.quatenor.app.ui.contact;

/**
 * The contacts' online state. The app asks the SDK for no users' state, so no contact counts as
 * online.
 */
public class ContactStateHelper {

    public static boolean isOnline(String username) {
        return false;
    }
}
