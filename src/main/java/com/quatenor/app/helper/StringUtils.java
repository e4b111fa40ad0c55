package com.quatenor.app.helper;

/**
 * String checks shared by the app.
 */
public class StringUtils {

    /** @return true when the value is neither null nor empty */
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
