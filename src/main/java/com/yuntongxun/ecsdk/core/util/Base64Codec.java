/*
 * Decodes Base64 text with Android's DEFAULT flags, which accept line breaks; malformed input
 * throws IllegalArgumentException.
 */
package com.yuntongxun.ecsdk.core.util;

import android.util.Base64;

/**
 * Base64 of the call data.
 */
public class Base64Codec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
