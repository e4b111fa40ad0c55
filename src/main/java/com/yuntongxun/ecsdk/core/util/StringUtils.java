package com.yuntongxun.ecsdk.core.util;

import com.yuntongxun.ecsdk.ECError;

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

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static ECError buildError(int code) {
        return buildError(code, "");
    }

    public static ECError buildError(int code, String msg) {
        return new ECError(code, msg);
    }
}
