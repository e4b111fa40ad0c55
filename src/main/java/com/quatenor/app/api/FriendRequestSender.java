/*
 * Posts the account and the saved token to the agree-friends address and maps the outcome onto
 * FriendRequestCallback. Code 200 passes the returned profile to onContactLoaded, and any other
 * code passes the backend's message to onRequestRejected. A transport error or an IOException goes
 * to onRequestFailed.
 */
package com.quatenor.app.api;

import com.google.gson.Gson;
import com.quatenor.app.ECApplication;
import com.quatenor.app.callback.FriendRequestCallback;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/**
 * Tells the backend that the user and the account are friends (the backend's agreefriends).
 */
public class FriendRequestSender {

    public static void requestFriend(final String account, final FriendRequestCallback callback) {
        try {
            HttpUtil.request(ApiUrls.agreeFriendsUrl(), new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 200) {
                        // data holds the new friend's profile.
                        callback.onContactLoaded(account,
                                new Gson().fromJson(json.getJSONObject("data").toString(), ECContacts.class));
                    } else {
                        callback.onRequestRejected(json.getString("message"));
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    callback.onRequestFailed(account);
                }
            }, new HttpUtil.RequestParam("username", account),
                    new HttpUtil.RequestParam("token", StringUtils.getToken(ECApplication.getInstance())));
            // Reached once HttpUtil.request has returned without throwing; an IOException skips it
            // and goes to onRequestFailed.
            callback.onRequestSent(account);
        } catch (IOException e) {
            callback.onRequestFailed(account);
        }
    }
}
