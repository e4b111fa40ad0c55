/*
 * One process-wide string map behind static synchronized methods, so all callers share it and
 * serialize on the class.
 */
package com.yuntongxun.ecsdk.core;

import java.util.HashMap;

/**
 * Maps the short ids the call side uses to the full room ids they stand for, and keeps the
 * third-party platform's call data by name.
 */
public class CallIdRegistry {

    private static final HashMap<String, String> ids = new HashMap<String, String>();

    public static synchronized void register(String shortId, String fullId) {
        ids.put(shortId, fullId);
    }

    /**
     * Writes the same map as register, so a key equal to a short id replaces its room id.
     */
    public static synchronized void put(String key, String value) {
        ids.put(key, value);
    }

    public static synchronized String get(String key) {
        return ids.get(key);
    }
}
