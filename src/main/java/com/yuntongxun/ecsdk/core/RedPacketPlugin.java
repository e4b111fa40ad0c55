/*
 * Holds the Android context that the red packet plugin was created with.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/**
 * The red packet add-on.
 */
class RedPacketPlugin {

    final Context context;

    RedPacketPlugin(Context context) {
        this.context = context;
    }
}
