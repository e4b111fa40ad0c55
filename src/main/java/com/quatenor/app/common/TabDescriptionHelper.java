/*
 * Sets a view's content description from a tab's title and unread text, through one lazily made
 * shared instance.
 */
package com.quatenor.app.common;

import android.text.TextUtils;
import android.view.View;

/**
 * Gives a tab bar the text that accessibility services read: the tab title and its unread count.
 */
public class TabDescriptionHelper {

    private static TabDescriptionHelper instance;

    /**
     * Synchronized so that two threads calling at once still get the same single instance.
     */
    public static synchronized TabDescriptionHelper getInstance() {
        if (instance == null) {
            instance = new TabDescriptionHelper();
        }
        return instance;
    }

    public void updateTabDescription(View view, String title, String unread, int index) {
        // Null or empty unread gives the title alone; otherwise the title, a space and unread,
        // e.g. "Chats 3".
        if (TextUtils.isEmpty(unread)) {
            view.setContentDescription(title);
        } else {
            view.setContentDescription(title + " " + unread);
        }
    }
}
