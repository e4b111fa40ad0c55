/*
 * Sends profile, avatar, web-login, navigation-link and push-registration requests to the server
 * and, on success, saves the updated ClientUser to AccountHelper, PreferenceStore and
 * UserDataStore. Each user-facing method stores the calling Activity in the static context field
 * and creates and shows a LoadingDialog in the static dialog field. It then posts asynchronously,
 * reports through UpdateCallback and closes the dialog via dismissDialog. Because context and
 * dialog are shared statics, a later call replaces them, and whichever request finishes first
 * dismisses the dialog stored at that moment. The push methods use no dialog and no callback.
 */
package com.quatenor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人基本信息
 */
public class UserUpdater {

    /**
     * Loading dialog of the most recent request. dismissDialog closes it and sets the field to
     * null, so each request method creates a new one before showing it.
     */
    public static LoadingDialog dialog = null;

    private static final String logTag = "UpDataInfo";

    private UpdateCallback callback;

    /**
     * Activity of the latest call, used for toasts inside the asynchronous handlers. Every request
     * method overwrites it.
     */
    public static Context context;


    /**
     * Outcome hooks. The methods in this class call only onSuccess and onFailure.
     */
    public interface UpdateCallback {
        void onSuccess();
        void onFailure();
        void onCancel();

        void onResult(String result);
    }

    /**
     * Posts the token, birthday, signature and gender of user, choosing the endpoint from the
     * user-ID prefix. On code 200 the same user object becomes the current account, the auto-login
     * preference and the UserDataStore entry under its ID, and then onSuccess runs. Any other
     * code, a parse error or a network error leads to onFailure.
     */
    public static void updateInfo(final Activity context, final ClientUser user, final UpdateCallback callback) {
        final String url;
        // IDs beginning with "38_" use the api path and all others use the manage path. For
        // example, "38_1001" posts to /index.php/api/user/updateinfo, while "1001" posts to
        // /index.php/manage/user/updateinfo.
        if(user.getUserId().startsWith("38_")){
            url=ApiUrls.getBaseUrl() + "/index.php/api/user/updateinfo";//修改信息url
        }else{
            url=ApiUrls.getBaseUrl() + "/index.php/manage/user/updateinfo";//修改信息url
        }
        UserUpdater.context = context;
        UserUpdater.dialog = new LoadingDialog(context, R.string.login_posting_submit);
        UserUpdater.dialog.show();
        Log.i(logTag, "updataInfo: " + user.toString());
        // A birth time of 0 is sent as an empty birthday; any other value is formatted with
        // DateFormats.dateFormat. An empty signature is sent as "", and an empty gender defaults
        // to "3".
        OkHttpUtils.post().url(url)
                .addParams("token", StringUtils.getToken(AccountHelper.getContext()))
                .addParams("birthday", user.getBirth() == 0 ? "" : DateFormats.dateFormat.format(new Date(user.getBirth())))
                .addParams("sign", TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature())
                .addParams("gender", TextUtils.isEmpty(user.getGender()) ? "3" : user.getGender())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // Local stores change only after the server accepts the update, so
                                // a rejected update leaves the saved account as it was.
                                AccountHelper.setClientUser(user);
                                PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, user.toString(), true);
                                UserDataStore.put(ECApplication.getInstance(), user.getUserId(), user.toString());
                                Toast.makeText(context,"修改成功",Toast.LENGTH_SHORT).show();
                                callback.onSuccess();
                            } else {
                                Toast.makeText(UserUpdater.context, code + "修改失败", Toast.LENGTH_SHORT).show();
                                callback.onFailure();
                            }
                        } catch (Exception e) {
                            // Any exception here, such as a missing code field or a failing store
                            // write after an earlier write succeeded, ends in onFailure.
                            e.printStackTrace();
                            callback.onFailure();
                        }
                        // Runs after every parsed or failed response, so the dialog closes once
                        // the server has answered.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(UserUpdater.context, "修改失败", Toast.LENGTH_SHORT).show();
                        Log.i(logTag, "onError: " + user.toString());
                        callback.onFailure();
                        dismissDialog();
                    }
                });


    }

    /**
     * 更新头像
     *
     * @param context 需要显示提示的Activity
     * @param user    要更新的用户
     */
    public static void updateHead(final Activity context, final ClientUser user, final String filePath, final UpdateCallback callback) {
        UserUpdater.context = context;
        UserUpdater.dialog = new LoadingDialog(context, R.string.login_posting_submit);
        UserUpdater.dialog.show();
        final String url;
        if(user.getUserId().startsWith("38_")){
            url=ApiUrls.getBaseUrl() + "/index.php/api/user/updatehead";//修改头像url
        }else{
            url=ApiUrls.getBaseUrl() + "/index.php/manage/user/updatehead";//修改头像url
        }
        // The new picture version is the stored version plus one, so 4 becomes 5. It is sent as
        // count and written back to the user only after code 200.
        final int count = user.getpVersion() + 1;
        // A null path becomes an empty File, which fails exists() and ends the call with onFailure
        // before any upload starts.
        File file = new File(filePath == null ? "" : filePath);
        if (!file.exists()) {
            Toast.makeText(AccountHelper.getContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            dismissDialog();
            callback.onFailure();
            return;
        }
        final String fileKey = "headimg";
        try {
            // Code 200 updates the version and the headimg path, then saves the user the same
            // three ways as updateInfo. Code 400 also logs the response, and any other code only
            // reports failure.
            HttpUtil.HttpCallback<String> uploadCallback
                    = new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) {
                    Log.i(logTag, "onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        switch (code) {
                            case 200:
                                user.setpVersion(count);
                                user.setHeadimg(filePath);
                                try {
                                    AccountHelper.setClientUser(user);
                                    PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, user.toString(), true);
                                    UserDataStore.put(ECApplication.getInstance(), user.getUserId(), user.toString());
                                    callback.onSuccess();
                                } catch (InvalidClassException e) {
                                    // If saving locally throws, a toast is shown but neither
                                    // onSuccess nor onFailure is called.
                                    e.printStackTrace();
                                    Toast.makeText(UserUpdater.context, code + "本地修改失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 400:
                                Toast.makeText(UserUpdater.context, code + "修改失败", Toast.LENGTH_SHORT).show();
                                Log.i(logTag, "onResponse: " + response);
                                callback.onFailure();
                                break;
                            default:
                                Toast.makeText(UserUpdater.context, code + "修改失败", Toast.LENGTH_SHORT).show();
                                callback.onFailure();
                                break;
                        }
                    } catch (JSONException e) {
                        // A response that is not JSON or lacks code calls no callback; only the
                        // dialog is dismissed below.
                        e.printStackTrace();
                    }
                    dismissDialog();
                }

                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(UserUpdater.context, "修改失败", Toast.LENGTH_SHORT).show();
                    callback.onFailure();
                    dismissDialog();
                }
            };
            // Uploads the file as the multipart part "headimg" together with the token and count.
            // Exceptions thrown while starting the upload are only printed.
            HttpUtil.uploadFile(url, uploadCallback, file, fileKey, new HttpUtil.RequestParam("token", StringUtils.getToken(AccountHelper.getContext())), new HttpUtil.RequestParam("count", String.valueOf(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过基本信息登陆WEB端
     */
    public static void webLogin(final Activity context, final UpdateCallback callback) {
        // Returns before showing a dialog when no account is stored, and no callback is called in
        // that case.
        ClientUser user = AccountHelper.getClientUser();
        if (user == null) return;
        UserUpdater.context = context;
        UserUpdater.dialog = new LoadingDialog(context, R.string.login_web);
        // While logging in, the user cannot dismiss the dialog.
        UserUpdater.dialog.setCancelable(false);
        UserUpdater.dialog.show();
        final String url = ApiUrls.getBaseUrl() + "/_user/login";//WEB端登陆
        Map<String, String> params = new HashMap<>();
        // Logs in with the display form of the user ID and the stored password, with
        // verification_mode fixed to PHONE.
        params.put("user_name", StringUtils.toDisplayId(user.getUserId()));
        params.put("password", user.getPassword());
        params.put("verification_mode", "PHONE");
        try {
            HttpUtil.postParams(url, new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    // The dialog is dismissed before parsing, so it closes even if the JSON below
                    // throws.
                    dismissDialog();
                    JSONObject object = new JSONObject(response);
                    // A response without a success field calls no callback.
                    if (object.has("success")) {
                        boolean success = object.getBoolean("success");
                        if (success) {
                            ClientUser account = AccountHelper.getClientUser();
                            if (object.has("result")) {
                                JSONObject jsonObject = object.getJSONObject("result");
                                if (jsonObject != null) {
                                    String jsonStr = jsonObject.toString();
                                    // The result object is stored in the account's webLoginJson as
                                    // Base64 of its JSON text.
                                    String webLoginJson = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
                                    account.setWebLoginJson(webLoginJson);
                                }
                                // The account is saved only when result is present; a success
                                // response without result is reported as failure.
                                AccountHelper.setClientUser(account);
                                try {
                                    PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, account.toString(), true);
                                } catch (InvalidClassException e) {
                                    e.printStackTrace();
                                }
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        } else {
                            callback.onFailure();
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    dismissDialog();
                    callback.onFailure();
                }
            }, params);
        } catch (IOException e) {
            // Covers failures thrown while sending, as opposed to those reported through onError;
            // both paths close the dialog and report failure.
            e.printStackTrace();
            dismissDialog();
            callback.onFailure();
        }
    }

    /**
     * 获取导航链接
     */
    public static void fetchWebLink(final Activity act, final String keyWord, final UpdateCallback callback) {
        UserUpdater.context = act;
        UserUpdater.dialog = new LoadingDialog(act, R.string.login_posting_submit);
        UserUpdater.dialog.show();
        // Asks the server for the link registered under keyWord, sent as code. On 200, data.url is
        // opened in WebAboutActivity under the extra linkUrl.
        final String url = ApiUrls.getBaseUrl() + "/index.php/api/column/weblink";
        Map<String, String> params = new HashMap<>();
        params.put("token", StringUtils.getToken(AccountHelper.getContext()));
        params.put("code", keyWord);
        OkHttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(logTag, "onResponse: " + response);
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // message is read before code is checked, so a response without it
                            // throws here, and no callback runs even when the code is 200.
                            String msg = jsonObject.getString("message");
                            if (code == 200) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String webUrl = dataJsonObject.getString("url");
                                act.startActivity(new Intent(act, WebAboutActivity.class).putExtra("linkUrl", webUrl)
                                );
                                callback.onSuccess();
                            } else if (code == 400) {
                                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                Log.i(logTag, "onResponse: " + response);
                                callback.onFailure();
                            } else {
                                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                callback.onFailure();
                            }
                        } catch (JSONException e) {
                            // Parse errors only print the stack trace; the dialog was already
                            // closed above.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissDialog();
                        callback.onFailure();
                    }
                });
    }

    /**
     * Registers the push client ID with device type 1, the device version and subject. Codes 200
     * and 401 both set SETTINGS_GET_TUI_REGISTER to true, and errors are ignored.
     */
    public static void registerPush(String clientid, String deviceVersion, String subject) {
        final Map<String, String> params = new HashMap<>();
        params.put("clientid", clientid);
        params.put("d_type", "1");
        params.put("d_deviceversion", deviceVersion);
        params.put("d_info", subject);
        try {
            HttpUtil.postParams(ApiUrls.getBaseUrl() + "/index.php/api/push/registerPush/token/YOUR_PUSH_TOKEN", new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    JSONObject object = new JSONObject(response);
                    if (object.has("code")) {
                        int code = object.getInt("code");
                        if (code == 200 || code == 401) {
                            try {
                                PreferenceStore.put(PreferenceKey.SETTINGS_GET_TUI_REGISTER, true, true);
                            } catch (InvalidClassException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception e) {

                }
            }, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user name, level and type for the push client ID. A 200 reply is only logged and
     * failures are ignored, so nothing local changes.
     */
    public static void updatePush(String clientid, String d_username, String d_userlevel, String d_usertype) {
        final Map<String, String> params = new HashMap<>();
        params.put("clientid", clientid);
        params.put("d_username", d_username);
        params.put("d_usertype", d_usertype);
        params.put("d_userlevel", d_userlevel);
        try {
            HttpUtil.postParams(ApiUrls.getBaseUrl() + "/index.php/api/push/updatePush/token/YOUR_PUSH_TOKEN", new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    JSONObject object = new JSONObject(response);
                    if (object.has("code")) {
                        int code = object.getInt("code");
                        if (code == 200) {
                            Log.i(logTag, "onResponse: " + response);
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                }
            }, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only if it is showing, then clears the field. A dialog that is not showing
     * keeps its reference.
     */
    private static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
