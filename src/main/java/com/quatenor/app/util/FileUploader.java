/*
 * Uploads a file through HttpUtil.uploadFile with a loading dialog and the backend's JSON answer
 * format. Map params become form fields by their string values. The dialog shows before the
 * request and is dismissed on every outcome. The answer is judged by its "code" field, and the
 * callbacks run on the main thread, where HttpUtil delivers them.
 */
package com.quatenor.app.util;

import android.app.Activity;

import com.quatenor.app.common.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

/**
 * Uploads a picture to the backend under the dialog; the callback gets the stored file's address
 * (the answer's data) through onResult, then onSuccess, or onFailure.
 */
public class FileUploader {

    public static void upload(Activity activity, File file, final LoadingDialog dialog, String url, String fileKey,
            Map<String, ?> params, final UserUpdater.UpdateCallback callback) {
        HttpUtil.RequestParam[] fields = new HttpUtil.RequestParam[params.size()];
        int i = 0;
        for (Map.Entry<String, ?> param : params.entrySet()) {
            // String.valueOf turns every value into text: 5 becomes "5", and null becomes "null".
            fields[i++] = new HttpUtil.RequestParam(param.getKey(), String.valueOf(param.getValue()));
        }
        if (dialog != null) {
            dialog.show();
        }
        try {
            HttpUtil.uploadFile(url, new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) {
                    dismiss(dialog);
                    try {
                        JSONObject answer = new JSONObject(response);
                        // Only code 200 counts as success. Then data, or an empty string when it
                        // is absent, goes to onResult before onSuccess. Any other code, or text
                        // that is not JSON, falls through to onFailure.
                        if (answer.getInt("code") == 200) {
                            callback.onResult(answer.optString("data"));
                            callback.onSuccess();
                            return;
                        }
                    } catch (JSONException e) {
                        // Not the backend's answer: a failure.
                    }
                    callback.onFailure();
                }

                @Override
                public void onError(Request request, Exception e) {
                    dismiss(dialog);
                    callback.onFailure();
                }
            }, file, fileKey, fields);
        } catch (IOException e) {
            // An IOException thrown before the request is queued still closes the dialog and
            // reports a failure.
            dismiss(dialog);
            callback.onFailure();
        }
    }

    private static void dismiss(LoadingDialog dialog) {
        // A null or already closed dialog is skipped, so every path can call this.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
