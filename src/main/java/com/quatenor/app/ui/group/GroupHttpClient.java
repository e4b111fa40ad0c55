package com.quatenor.app.ui.group;

import android.os.Handler;
import android.os.Looper;

import com.quatenor.app.config.ApiUrls;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Friend and group requests to the app's backend. Answers reach the callback on the main thread.
 */
public class GroupHttpClient {

    private static GroupHttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized GroupHttpClient getInstance() {
        if (instance == null) {
            instance = new GroupHttpClient();
        }
        return instance;
    }

    public interface GroupCreateCallback {
        void onSuccess(String response);

        void onError(Exception e);
    }

    /** 拉取好友及群组列表 */
    public void fetchFriendList(String token, GroupCreateCallback callback) {
        post(ApiUrls.friendListUrl(), new FormBody.Builder().add("token", token).build(), callback);
    }

    /** 验证原密码: the password as StringUtil.encode gives it, and the account it belongs to. */
    public void verifyPassword(String password, String account, GroupCreateCallback callback) {
        post(ApiUrls.checkPasswordUrl(), new FormBody.Builder().add("password", password)
                .add("username", account).build(), callback);
    }

    /** 重置密码: the new password as StringUtil.encode gives it. */
    public void resetPassword(String password, String token, GroupCreateCallback callback) {
        post(ApiUrls.resetPasswordUrl(), new FormBody.Builder().add("password", password)
                .add("token", token).build(), callback);
    }

    private void post(String url, FormBody body, final GroupCreateCallback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String text;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    text = response.body().string();
                } catch (final IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(text);
                    }
                });
            }
        });
    }
}
