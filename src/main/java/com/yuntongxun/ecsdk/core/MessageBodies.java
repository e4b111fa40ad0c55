/*
 * Static helpers that turn a push message's content into a location body, and that sort message
 * types into those whose body is a file.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds message bodies from what the push message carries.
 */
class MessageBodies {

    /** @param content JSON with lat, lon and title */
    static ECMessageBody createLocationBody(String content) {
        // Content that is not a JSON object, such as plain text, falls to the catch and becomes a
        // location at 0, 0 whose title is the whole content.
        try {
            JSONObject json = new JSONObject(content);
            // optDouble yields NaN for a missing or non-numeric key instead of throwing, so
            // partial JSON still produces a body.
            return new ECLocationMessageBody(json.optDouble("lat"), json.optDouble("lon"), json.optString("title"));
        } catch (JSONException e) {
            return new ECLocationMessageBody(0, 0, content);
        }
    }

    /** @return true for the types whose body is a file */
    static boolean isFileType(ECMessage.Type type) {
        return type == ECMessage.Type.VOICE || type == ECMessage.Type.VIDEO || type == ECMessage.Type.IMAGE
                || type == ECMessage.Type.FILE || type == ECMessage.Type.RICH_TEXT;
    }
}
