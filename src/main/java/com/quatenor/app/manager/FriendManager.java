/*
 * Asks the backend to delete a friend, sending the stored token and the friend's name, and reports
 * the outcome through FriendCallback. Only a JSON answer with code 200 removes the contact from
 * the local table and then closes the friend's detail screen and the calling screen. Any other
 * code shows the backend's message, or a default text, and calls onFailure. A transport error, or
 * an IOException while making the request, calls onError.
 */
package com.quatenor.app.manager;

import android.app.Activity;

import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.ContactInfoActivity;
import com.quatenor.app.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/**
 * Friend changes on the backend, kept in step with the local contacts table.
 */
public class FriendManager {

    public interface FriendCallback {
        void onSuccess();

        /** The backend refused. */
        void onFailure();

        /** The request could not be made. */
        void onError();
    }

    /**
     * Deletes the friend on the backend; once done, the contact leaves the local table and the
     * screen and the friend's detail screen are closed.
     */
    public static void deleteFriend(final String friendName, final Activity activity, final FriendCallback callback) {
        try {
            HttpUtil.request(ApiUrls.deleteFriendUrl(), new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    JSONObject json = new JSONObject(response);
                    // Any code other than 200 counts as refused: the local row stays in place, and
                    // the message field is shown when present, else the default text.
                    if (json.getInt("code") != 200) {
                        ToastUtil.show(json.optString("message", "删除失败"));
                        callback.onFailure();
                        return;
                    }
                    // The local contact is removed only after the backend has agreed, so a refused
                    // delete leaves the table unchanged.
                    ContactSqlManager.deleteContact(friendName);
                    ToastUtil.show("删除成功");
                    // The callback is told before either screen is finished.
                    callback.onSuccess();
                    // The detail screen is reached through its static instance field, and the null
                    // check skips closing it when no instance is held.
                    if (ContactInfoActivity.instance != null) {
                        ContactInfoActivity.instance.finish();
                    }
                    activity.finish();
                }

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.show("网络异常，删除失败");
                    callback.onError();
                }
            }, new HttpUtil.RequestParam("token", StringUtils.getToken(ECApplication.getInstance())),
                    new HttpUtil.RequestParam("friendname", friendName));
        } catch (IOException e) {
            // An IOException raised while making the request reports onError with no toast, unlike
            // the transport error handled above.
            callback.onError();
        }
    }
}
