/*
 * Turns bytes into a lowercase hex MD5 digest for use as an id.
 */
package com.yuntongxun.ecsdk.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for ids.
 */
public class HashUtils {

    /** @return the MD5 of the bytes in hex */
    public static String hashBytes(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Masking with 0xff turns each byte into 0..255, so %02x always gives two digits.
                // For example, byte -1 becomes ff, and the whole result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
