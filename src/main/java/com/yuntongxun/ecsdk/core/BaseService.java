/*
 * Common base holding the Context that subclass engines receive through this constructor.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/**
 * Base of the SDK service's engines: the context they run in.
 */
public abstract class BaseService {

    protected Context context;

    protected BaseService(Context context) {
        this.context = context;
    }
}
