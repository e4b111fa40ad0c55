/*
 * Static helpers for null-tolerant emptiness tests, number parsing with fallbacks, splitting and
 * joining, file-name parsing and ECError creation. Only nextSeed keeps state, a counter shared by
 * the whole process.
 */
package com.yuntongxun.ecsdk.core.util;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECError;

import java.util.regex.Pattern;

/**
 * String helpers and ECError building for the SDK.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * parseInt throws NumberFormatException for null, non-numeric or out-of-range text, and all of
     * these return defaultValue. For example, toInt("12", -1) gives 12 and toInt("x", -1) gives
     * -1.
     */
    public static int toInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Starts at 0, so the first nextSeed call returns 1. The method is synchronized, so two
     * threads never get the same number.
     */
    private static long seed;

    /** @return a number not given before in this process */
    public static synchronized long nextSeed() {
        return ++seed;
    }

    /** @return the parts of the text between the separators, or null for an empty text */
    public static String[] split(String s, String separator) {
        // Pattern.quote makes the separator literal, so split("a.b", ".") gives [a, b].
        // String.split drops trailing empty parts, so "a,b," split on "," gives [a, b].
        return isEmpty(s) ? null : s.split(Pattern.quote(separator));
    }

    public static String join(String[] parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    public static ECError buildError(int code) {
        return buildError(code, "");
    }

    public static ECError buildError(int code, String msg) {
        return new ECError(code, msg);
    }

    public static long toLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** @return the account when the receiver names it in another case, else the receiver */
    public static String normalizeAccount(String receiver, String account) {
        // For example, receiver "Bob" with account "bob" gives "bob", receiver "Ann" gives "Ann",
        // and a null receiver gives null.
        return receiver != null && receiver.equalsIgnoreCase(account) ? account : receiver;
    }

    /** @return the URL's last path segment */
    public static String getFileNameFromUrl(String url) {
        // A URL with no slash comes back whole, because lastIndexOf returns -1; a null URL throws
        // NullPointerException.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** @return the URL without surrounding spaces and quotes */
    public static String trimUrl(String url) {
        // Removes every double quote in the text, not only those at the ends.
        return url == null ? null : url.trim().replace("\"", "");
    }

    /** @return the text after the last dot, or "" */
    public static String getFileExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
