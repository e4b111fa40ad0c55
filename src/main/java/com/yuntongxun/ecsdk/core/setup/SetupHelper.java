/*
 * Offers an init hook that ignores its Context and does nothing.
 */
package com.yuntongxun.ecsdk.core.setup;

import android.content.Context;

/**
 * Prepares the SDK's saved setup before a setting changes; this build keeps none.
 */
public class SetupHelper {

    public static void init(Context context) {
    }
}
