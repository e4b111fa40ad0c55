package me.leolin.shortcutbadger;

import android.content.Context;

/**
 * Stand-in for ShortcutBadger (served only as an AAR, whose classes this Maven build can't
 * compile against): keeps the unread count badged on the app's launcher icon.
 */
public class ShortcutBadger {

    private static int count;

    public static boolean applyCount(Context context, int badgeCount) {
        count = badgeCount;
        return true;
    }

    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }

    public static int getCount() {
        return count;
    }
}
