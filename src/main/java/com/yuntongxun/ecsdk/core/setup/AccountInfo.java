/*
 * Keeps the logged-in account's user id in a static field and answers the prefixes used with file
 * URLs and member numbers.
 */
package com.yuntongxun.ecsdk.core.setup;

/**
 * The account logged in to the SDK.
 */
public class AccountInfo {

    /**
     * Null until setUserId runs; the process holds one value.
     */
    private static String userId;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * The file server that relative file URLs in messages are joined to; none, since the IM
     * cloud serves the files of its messages by their paths.
     */
    public static String getFileServerPrefix() {
        return "";
    }

    /** Prefix of the account's group-number members; this build's accounts have none. */
    public static String getMemberPrefix() {
        return "";
    }
}
