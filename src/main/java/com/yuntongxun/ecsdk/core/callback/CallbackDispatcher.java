/*
 * A static map, guarded by the class lock, pairs each accepted request's serial number with its
 * parameter and listener. dispatch stores the pair, and deliver later removes it and routes the
 * result by the listener's interface. Along the way deliver parses the JSON result text into that
 * listener's argument type. Removal in take makes each target usable at most once. clear drops
 * every waiting target, and their listeners are then never called.
 */
package com.yuntongxun.ecsdk.core.callback;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECPresenceType;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.ISubListener;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps the listeners of accepted requests by serial number until their results arrive, then
 * hands each result to its listener.
 */
public class CallbackDispatcher {

    private static final String TAG = Logger.getTag(CallbackDispatcher.class);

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

    /**
     * A second dispatch under the same serial replaces the earlier target, whose listener is then
     * never told.
     */
    public static synchronized void dispatch(CallResult result, CallbackTarget target) {
        pending.put(result.getSerialNum(), target);
    }

    /** @return the target kept under the serial number, which no longer waits, or null */
    public static synchronized CallbackTarget take(int serialNum) {
        return pending.remove(serialNum);
    }

    /**
     * Takes out the target of the request with this serial number and tells its listener.
     *
     * @param result what the request's listener reads, as JSON text, or null
     */
    public static void deliver(int serialNum, int errorCode, String result) {
        // The target is removed before any checks, so a result with a null listener still frees
        // its entry.
        CallbackTarget target = take(serialNum);
        if (target == null || target.listener == null) {
            Logger.error(TAG, "no listener waits for serial %d", serialNum);
            return;
        }
        Object l = target.listener;
        ECError error = StringUtils.buildError(errorCode);
        try {
            // Branch order matters: a listener implementing several of these interfaces gets only
            // the first matching callback, and ISubListener is tried last.
            if (l instanceof ECDevice.OnSetPresenceListener) {
                ((ECDevice.OnSetPresenceListener) l).onSetPresence(error);
            } else if (l instanceof ECDevice.OnSetPersonInfoListener) {
                ((ECDevice.OnSetPersonInfoListener) l).onSetPersonInfoComplete(error,
                        result == null ? 0 : new JSONObject(result).getInt("version"));
            } else if (l instanceof ECDevice.OnGetPersonInfoListener) {
                ((ECDevice.OnGetPersonInfoListener) l).onGetPersonInfoComplete(error,
                        result == null ? null : toPersonInfo(new JSONObject(result)));
            } else if (l instanceof ECDevice.OnGetUsersStateListener) {
                // A null result reads as an empty array, so the listener gets a zero-length array.
                // Example: [{"userId":"a","exists":true}] gives one state with online false and
                // presence null.
                JSONArray states = new JSONArray(result == null ? "[]" : result);
                ECUserState[] read = new ECUserState[states.length()];
                for (int i = 0; i < read.length; i++) {
                    JSONObject state = states.getJSONObject(i);
                    // "userId" and "exists" are required. isNull is true for both a missing and a
                    // JSON-null "presence", and either gives a null presence.
                    read[i] = new ECUserState(state.getString("userId"), state.getBoolean("exists"),
                            state.optBoolean("online"), !state.isNull("presence")
                            ? ECPresenceType.valueOf(state.getString("presence")) : null);
                }
                ((ECDevice.OnGetUsersStateListener) l).onGetUsersState(error, read);
            } else if (l instanceof ECDevice.OnGetOnlineMultiDeviceListener) {
                JSONArray devices = new JSONArray(result == null ? "[]" : result);
                ECDevice.AndroidDeviceType[] read = new ECDevice.AndroidDeviceType[devices.length()];
                for (int i = 0; i < read.length; i++) {
                    read[i] = ECDevice.AndroidDeviceType.valueOf(devices.getString(i));
                }
                ((ECDevice.OnGetOnlineMultiDeviceListener) l).onGetOnlineMultiDevice(error, read);
            } else if (l instanceof ECVoIPCallManager.OnMakeCallBackListener) {
                // This cast needs the request for such a listener to have been dispatched with a
                // CallBackEntity as its parameter.
                ECVoIPCallManager.CallBackEntity entity = (ECVoIPCallManager.CallBackEntity) target.param;
                ((ECVoIPCallManager.OnMakeCallBackListener) l).onMakeCallback(error, entity.caller, entity.called);
            } else if (l instanceof ISubListener) {
                ((ISubListener) l).onResult(error);
            } else {
                // A listener of any other type is logged, and its result is dropped.
                Logger.error(TAG, "no result path for %s", l.getClass().getName());
            }
        } catch (JSONException e) {
            // When the result can't be parsed, the listener is never called.
            Logger.error(TAG, e, "unreadable result for serial " + serialNum);
        }
    }

    private static PersonInfo toPersonInfo(JSONObject json) throws JSONException {
        PersonInfo info = new PersonInfo();
        info.setUserId(json.getString("userId"));
        info.setVersion(json.getInt("version"));
        info.setNickName(json.optString("nickName"));
        // "sex" defaults to MALE's name when absent.
        info.setSex(PersonInfo.Sex.valueOf(json.optString("sex", PersonInfo.Sex.MALE.name())));
        info.setBirth(json.optString("birth"));
        info.setSign(json.optString("sign"));
        return info;
    }

    /**
     * Targets removed here are never delivered, and a later deliver for one of their serials only
     * logs.
     */
    public static synchronized void clear() {
        pending.clear();
    }
}
