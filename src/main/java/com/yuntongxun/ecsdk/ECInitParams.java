/*
 * Collects the login inputs in a mutable object made by createParams and filled through setters.
 * validate checks that key, token, user and auth type are all present, and toAuthParameters turns
 * them into YuntxAuthParameters, passing the auth type by its enum name. The connect and chat
 * listeners ride along for the login to install.
 */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;

import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;
import com.yuntongxun.ecsdk.core.util.StringUtils;

/**
 * What ECDevice.login needs: the app's key and token, the user, and the listeners to install.
 */
public class ECInitParams {

    /** How the user is authenticated. */
    public enum LoginAuthType {
        NORMAL_AUTH
    }

    private String appKey;
    private String token;
    private String userId;
    /**
     * Defaults to NORMAL_AUTH, so validate fails on the auth type only after setAuthType(null).
     */
    private LoginAuthType authType = LoginAuthType.NORMAL_AUTH;
    private OnChatReceiveListener chatReceiveListener;
    private ECDevice.OnECDeviceConnectListener deviceConnectListener;
    private PendingIntent callPendingIntent;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(String userId) {
        this.userId = userId;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
        this.deviceConnectListener = listener;
    }

    public ECDevice.OnECDeviceConnectListener getOnDeviceConnectListener() {
        return deviceConnectListener;
    }

    public void setOnChatReceiveListener(OnChatReceiveListener listener) {
        this.chatReceiveListener = listener;
    }

    public OnChatReceiveListener getOnChatReceiveListener() {
        return chatReceiveListener;
    }

    public PendingIntent getCallPendingIntent() {
        return callPendingIntent;
    }

    /** True when app key, token, user and auth type are all given. */
    public boolean validate() {
        return !StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(token) && !StringUtils.isEmpty(userId)
                && authType != null;
    }

    public YuntxAuthParameters toAuthParameters() {
        // authType.name() throws NullPointerException when authType is null, so validate should
        // pass first; NORMAL_AUTH goes out as the string "NORMAL_AUTH".
        return new YuntxAuthParameters(appKey, token, userId, authType.name());
    }
}
