package com.quatenor.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's parsing and database work off the main thread.
 */
public class CacheManager {

    private static CacheManager instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }
}
