package com.quatenor.app.ui.contact;

/**
 * The contacts' online state. The SDK's service offers no user state, so no contact counts as
 * online.
 */
public class ContactStateHelper {

    public static boolean isOnline(String username) {
        return false;
    }
}
