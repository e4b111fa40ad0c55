package com.quatenor.app.ui.group;

import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.util.HttpUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Friend and group requests to the app's backend. Answers reach the callback on the main thread.
 */
public class GroupHttpClient {

    private static GroupHttpClient instance;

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
        HttpUtil.send(new Request.Builder().url(url).post(body).build(), new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                callback.onError(e);
            }
        });
    }
}
