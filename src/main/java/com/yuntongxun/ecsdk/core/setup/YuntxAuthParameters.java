/*
 * Holds the four login values, set once in the constructor and read back unchanged. With no
 * setters, the object cannot be altered after it is made. Being Serializable, it can be saved or
 * passed between components whole.
 */
package com.yuntongxun.ecsdk.core.setup;

import java.io.Serializable;

/**
 * What the service logs in with: app key, app token, user id and how the user is authenticated.
 */
public class YuntxAuthParameters implements Serializable {

    private final String appKey;
    private final String token;
    private final String userId;
    private final String authType;

    public YuntxAuthParameters(String appKey, String token, String userId, String authType) {
        this.appKey = appKey;
        this.token = token;
        this.userId = userId;
        this.authType = authType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthType() {
        return authType;
    }
}
