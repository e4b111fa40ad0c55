package com.quatenor.app.helper;

import android.content.Context;

/**
 * String checks shared by the app, and the logged-in account as stored at login.
 */
public class StringUtils {

    /** @return true when the value is neither null nor empty */
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /** @return the token of the logged-in user, or null */
    public static String getToken(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userToken", null);
    }

    /** @return the account (user id) of the logged-in user, or null */
    public static String getLoginAccount(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", null);
    }

    /** The id as users see it: without the "38_" or "39_" prefix of the user's kind. */
    public static String toDisplayId(String userId) {
        if (userId != null && (userId.startsWith("38_") || userId.startsWith("39_"))) {
            return userId.substring(3);
        }
        return userId;
    }

    /** @return true when the path names an existing file */
    public static boolean fileExists(String path) {
        return path != null && new java.io.File(path).isFile();
    }
}
