package com.yuntongxun.ecsdk.core;

import java.util.HashMap;

/**
 * Maps the short ids the call side uses to the full room ids they stand for.
 */
public class CallIdRegistry {

    private static final HashMap<String, String> ids = new HashMap<String, String>();

    public static synchronized void register(String shortId, String fullId) {
        ids.put(shortId, fullId);
    }
}
