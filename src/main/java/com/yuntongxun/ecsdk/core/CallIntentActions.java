package com.yuntongxun.ecsdk.core;

/**
 * Actions of the intents the SDK sends about calls.
 */
public class CallIntentActions {

    /** An incoming call, broadcast when the app gave no PendingIntent for it. */
    public static final String INCOMING_CALL = "com.yuntongxun.ecsdk.INCOMING_CALL";
}
