/*
 * Sends a new remark for a friend along with the stored token. When the backend answers with code
 * 200, the remark is written into the local contact, and the calling screen ends with RESULT_OK
 * and the remark under "NickName". Other codes show the backend's message or a default text and
 * leave the screen open. A transport error, or an IOException while making the request, shows the
 * network-error text.
 */
package com.quatenor.app.request;

import android.app.Activity;
import android.content.Intent;

import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/**
 * Sets the remark name of a friend on the backend.
 */
public class RemarkRequest {

    /**
     * Once the backend keeps the remark, the local contact takes it and the editing screen closes
     * with the remark as its result ("NickName").
     */
    public void modifyRemark(final String friendName, final String remark, final Activity activity) {
        try {
            HttpUtil.request(ApiUrls.remarkUrl(), new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    JSONObject json = new JSONObject(response);
                    // A refusal neither changes the local contact nor closes the screen, so the
                    // user can edit and send again.
                    if (json.getInt("code") != 200) {
                        ToastUtil.show(json.optString("message", "修改失败"));
                        return;
                    }
                    // The local table takes the remark only after the backend has accepted it.
                    ContactSqlManager.updateComment(friendName, remark);
                    ToastUtil.show("修改成功");
                    // setResult must come before finish for the caller to receive the remark.
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("NickName", remark));
                    activity.finish();
                }

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.show("网络异常，修改失败");
                }
            }, new HttpUtil.RequestParam("token", StringUtils.getToken(ECApplication.getInstance())),
                    new HttpUtil.RequestParam("friendname", friendName),
                    new HttpUtil.RequestParam("remark", remark));
        } catch (IOException e) {
            ToastUtil.show("网络异常，修改失败");
        }
    }
}
