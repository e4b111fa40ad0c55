/*
 * Keeps one process-wide Context in a static field, which setContext must fill before the other
 * methods are used. isDebugMode reads the app's flags through that context, and getInt reads the
 * manifest meta-data through it.
 */
package com.yuntongxun.ecsdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application context the SDK runs in, and the settings its manifest gives the SDK.
 */
public class AppContextProvider {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** True for a debuggable build of the app. */
    public static boolean isDebugMode() {
        // Returns false rather than throwing while no context has been set.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** An int meta-data value of the app's manifest; 0 when it has none. */
    public static int getInt(String key) {
        try {
            // Unlike isDebugMode, this uses context with no null check, so calling it before
            // setContext throws NullPointerException.
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return data == null ? 0 : data.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
