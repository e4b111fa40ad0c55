/*
 * Context holder that ECSdkCoreImpl wraps in a PluginRunnable and posts to the UI thread.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/**
 * The BQMM emoji add-on.
 */
class BqmmPlugin {

    final Context context;

    BqmmPlugin(Context context) {
        this.context = context;
    }
}
