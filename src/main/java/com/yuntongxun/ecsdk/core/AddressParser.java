/*
 * Turns the media engine's event payloads into SDK value objects: SIP-style addresses into bare
 * accounts, and JSON bodies into incoming-call, video-size and media-path objects. On a
 * JSONException each JSON parser logs the body as a warning and returns null, so callers must
 * check the result.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON bodies of the media engine's call events.
 */
public class AddressParser {

    private static final String TAG = Logger.getTag(AddressParser.class);

    /** An account's address. */
    public static class Address {
        public String address;
    }

    /** @return the account of "sip:account@host", "account@host" or "account" */
    public static Address parse(String sip) {
        Address result = new Address();
        // Only a lowercase "sip:" prefix is stripped, e.g. "sip:1001@host" becomes "1001@host".
        String account = sip.startsWith("sip:") ? sip.substring(4) : sip;
        // Everything from the first '@' on is dropped, so "1001@host" gives "1001" and a string
        // without '@' is kept whole.
        result.address = account.indexOf('@') < 0 ? account : account.substring(0, account.indexOf('@'));
        return result;
    }

    /** An incoming call. */
    public static class IncomingCallInfo {
        public String callId;
        public String caller;
        public ECVoIPCallManager.CallType callType;
    }

    /** @return the call of {"callid", "caller", "calltype": CallType ordinal}, or null */
    public static IncomingCallInfo parseIncomingCall(String body) {
        try {
            JSONObject json = new JSONObject(body);
            IncomingCallInfo info = new IncomingCallInfo();
            info.callId = json.getString("callid");
            info.caller = json.getString("caller");
            // The number indexes CallType.values(), so it must follow the enum's declaration
            // order; callid and caller are required strings.
            info.callType = ECVoIPCallManager.CallType.values()[json.getInt("calltype")];
            return info;
        } catch (JSONException e) {
            Logger.warn(TAG, e, "parseIncomingCall " + body);
            return null;
        }
    }

    /** @return the size of {"width", "height", "account", "meeting"}, or null */
    public static VideoRatio parseRatio(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // width and height are required; a missing account becomes "" and a missing meeting
            // flag false, through optString and optBoolean.
            return new VideoRatio(json.optString("account"), json.getInt("width"), json.getInt("height"),
                    json.optBoolean("meeting"));
        } catch (JSONException e) {
            Logger.warn(TAG, e, "parseRatio " + body);
            return null;
        }
    }

    /** @return the media path of {"type": MediaChangeType ordinal}, or null */
    public static VoipMediaChangedInfo parseMediaInfo(String body) {
        try {
            // Like calltype, the type is an ordinal into MediaChangeType.values(); the call id is
            // left for the caller to set.
            return new VoipMediaChangedInfo(
                    ECVoIPCallManager.MediaChangeType.values()[new JSONObject(body).getInt("type")]);
        } catch (JSONException e) {
            Logger.warn(TAG, e, "parseMediaInfo " + body);
            return null;
        }
    }
}
