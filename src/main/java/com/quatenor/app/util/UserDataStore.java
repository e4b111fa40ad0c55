/*
 * Keeps one string per user id in the private preferences file "user_cache". put writes
 * synchronously with commit, so the value is stored when put returns. get returns the stored
 * string, or the default when none is stored.
 */
package com.quatenor.app.util;

import android.content.Context;

/**
 * Per-user cache of the user's profile (ClientUser.toString()), kept after logout so that the next
 * login finds the avatar version and level it had.
 */
public class UserDataStore {

    private static final String PREFS = "user_cache";

    public static Object get(Context context, String userId, Object defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(userId, (String) defaultValue);
    }

    public static void put(Context context, String userId, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(userId, value).commit();
    }
}
