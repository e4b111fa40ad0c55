/*
 * Keeps the running Application in a static field for code that has no context of its own, sets up
 * the shared image loader once before any screen can load images, and registers AppManager to hear
 * every activity's lifecycle events.
 */
package com.quatenor.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quatenor.app.common.utils.AppManager;

/**
 * The app: its context for code that has no other, the image loader's set-up and the list of
 * open screens (AppManager).
 */
public class ECApplication extends Application {

    /**
     * Null until onCreate has run; set once and never cleared.
     */
    private static ECApplication instance;

    public static ECApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // AppManager must implement ActivityLifecycleCallbacks; registering in
        // Application.onCreate means it sees every activity, since this runs before any is
        // created.
        registerActivityLifecycleCallbacks(AppManager.getInstance());
    }
}
