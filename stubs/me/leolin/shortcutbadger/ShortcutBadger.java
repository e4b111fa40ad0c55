package me.leolin.shortcutbadger;

import android.content.Context;

/**
 * Stand-in for ShortcutBadger (served only as an AAR, whose classes this Maven build can't
 * compile against): the launcher icon's unread badge, which this host has none of.
 */
public class ShortcutBadger {

    /** Clears the badge; true when done. */
    public static boolean removeCount(Context context) {
        return true;
    }
}
