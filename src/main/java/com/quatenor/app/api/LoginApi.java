package com.quatenor.app.api;

import android.os.Handler;
import android.os.Looper;

import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.net.HttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs in to the app's backend with account and password.
 */
public class LoginApi {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void login(String account, String password, final HttpCallback callback) {
        Request request = new Request.Builder().url(ApiUrls.loginUrl())
                .post(new FormBody.Builder().add("username", account).add("password", password).build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body().string();
                final boolean ok = response.isSuccessful();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onResponse(text);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }
}
