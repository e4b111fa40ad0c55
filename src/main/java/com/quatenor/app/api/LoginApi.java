/*
 * Sends username and password to the login address and passes the raw body to the callback unread,
 * so the caller judges the backend's code. A transport error and an IOException from starting the
 * request both become onFailure.
 */
package com.quatenor.app.api;

import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.net.HttpCallback;
import com.quatenor.app.util.HttpUtil;

import java.io.IOException;

import okhttp3.Request;

/**
 * Logs in to the app's backend with account and password.
 */
public class LoginApi {

    public static void login(String account, String password, final HttpCallback callback) {
        try {
            HttpUtil.request(ApiUrls.loginUrl(), new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) {
                    callback.onResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    callback.onFailure();
                }
            }, new HttpUtil.RequestParam("username", account), new HttpUtil.RequestParam("password", password));
        } catch (IOException e) {
            callback.onFailure();
        }
    }
}
