/*
 * Static, synchronized state kept beside the call engine: a per-call data cache that is filled
 * lazily from the engine, plus the display name and number. Timing is delegated to CallTrack.
 */
package com.yuntongxun.ecsdk.core.call.cache;

import com.yuntongxun.ecsdk.core.call.CallTrack;
import com.yuntongxun.ecsdk.core.call.VoipCallEngine;
import com.yuntongxun.ecsdk.core.util.HashUtils;

import java.util.HashMap;

/**
 * What the call engine keeps beside its calls: each call's data from the media engine, the
 * nickname and phone number shown to callees, and the current call's timing; and the key a
 * meeting's password is sent as.
 */
public class CallServiceCache {

    private static final HashMap<String, String> callData = new HashMap<String, String>();
    private static String nickName;
    private static String phoneNumber;

    /** @return the call's data, "key=value;key=value", as the media engine gives it */
    public static synchronized String getCallData(String callId) {
        // A null id returns null and is never cached.
        if (callId == null) {
            return null;
        }
        // The engine is asked once per id, and whatever it returns, null included, is kept until
        // clear.
        if (!callData.containsKey(callId)) {
            callData.put(callId, VoipCallEngine.getUserData(3, callId));
        }
        return callData.get(callId);
    }

    public static synchronized String getNickName() {
        return nickName;
    }

    public static synchronized void setNickName(String name) {
        nickName = name;
    }

    public static synchronized String getPhoneNumber() {
        return phoneNumber;
    }

    public static synchronized void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public static synchronized void clear() {
        // Clears only the per-call data; the nickname and phone number are kept.
        callData.clear();
    }

    /** @return the key that a meeting's password is sent as */
    public static String resolveCacheKey(String password) {
        // Hashes the password's bytes, in the platform default charset, through HashUtils; a null
        // password throws.
        return HashUtils.hashBytes(password.getBytes());
    }

    public static void markCallStart() {
        CallTrack.start();
    }

    public static void markCallEnd() {
        CallTrack.end();
    }
}
