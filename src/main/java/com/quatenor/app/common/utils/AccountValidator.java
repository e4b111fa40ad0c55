/*
 * Matches whole strings against fixed patterns; null always fails.
 */
package com.quatenor.app.common.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types as account and password.
 */
public class AccountValidator {

    /** Letters, digits and underscores, 2 to 32 of them. */
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{2,32}");

    /** Letters, digits and underscores, 6 to 16 of them. */
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9_]{6,16}");

    public static boolean isValidPassword(String password) {
        // matches() needs the whole text to fit, so "abc12" (5 characters) fails, and so does any
        // text with a space or a symbol.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidAccount(String account) {
        // An account of one character, or one with a hyphen, fails.
        return account != null && ACCOUNT.matcher(account).matches();
    }
}
