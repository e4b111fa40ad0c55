package com.yuntongxun.ecsdk.core.callback;

import com.yuntongxun.ecsdk.core.CallResult;

import java.util.HashMap;

/**
 * Keeps the listeners of accepted requests by serial number until their results arrive.
 */
public class CallbackDispatcher {

    /** A request's parameter and the listener its result goes to. */
    public static class CallbackTarget {
        public final Object param;
        public final Object listener;

        public CallbackTarget(Object param, Object listener) {
            this.param = param;
            this.listener = listener;
        }
    }

    private static final HashMap<Integer, CallbackTarget> pending = new HashMap<Integer, CallbackTarget>();

    public static synchronized void dispatch(CallResult result, CallbackTarget target) {
        pending.put(result.getSerialNum(), target);
    }

    public static synchronized void clear() {
        pending.clear();
    }
}
