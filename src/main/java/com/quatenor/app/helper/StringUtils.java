/*
 * Static helpers for null-aware text checks, a mobile-number pattern, reading the logged-in user's
 * token and account from the "userInfo" preferences, and turning internal user ids into displayed
 * ones. Nothing is cached: each read asks the context for the preferences again.
 */
package com.quatenor.app.helper;

import android.content.Context;

/**
 * String checks shared by the app, and the logged-in account as stored at login.
 */
public class StringUtils {

    /*
     * Texts of the friend protocol, sent as IM text messages: a friend request, the answer once
     * it is accepted, and the notice that the sender only takes messages from friends.
     */
    public static final String FRIEND_REQUEST_PREFIX = "请求添加你为好友";
    public static final String FRIEND_ACCEPT_PREFIX = "我通过了你的好友验证请求";
    public static final String FRIEND_NOTICE_PREFIX = "开启了好友验证";

    /** @return true when the value holds more than blanks */
    public static boolean isNotBlank(String value) {
        // trim removes characters up to the space, so a string of blanks and tabs is blank here
        // while isNotEmpty still treats it as text.
        return value != null && value.trim().length() > 0;
    }

    /** @return true for a mainland mobile number: 11 digits starting with 1 */
    public static boolean isMobileNumber(String value) {
        // matches needs the whole string to fit, so "12345678901" passes and the same digits with
        // a leading "+" fail.
        return value != null && value.matches("1\\d{10}");
    }

    /** @return true when the value is neither null nor empty */
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /** @return the token of the logged-in user, or null */
    public static String getToken(Context context) {
        // Gives null before the first login or once the key is gone; getLoginAccount behaves the
        // same for "userName".
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userToken", null);
    }

    /** @return the account (user id) of the logged-in user, or null */
    public static String getLoginAccount(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", null);
    }

    /** The id as users see it: without the "38_" or "39_" prefix of the user's kind. */
    public static String toDisplayId(String userId) {
        if (userId != null && (userId.startsWith("38_") || userId.startsWith("39_"))) {
            // "38_abc" becomes "abc", while "37_abc" and null come back unchanged.
            return userId.substring(3);
        }
        return userId;
    }

    /** @return true when the path names an existing file */
    public static boolean fileExists(String path) {
        // isFile gives false for a directory as well as for a missing path.
        return path != null && new java.io.File(path).isFile();
    }
}
