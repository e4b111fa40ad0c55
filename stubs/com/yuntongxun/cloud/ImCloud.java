package com.yuntongxun.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.ecsdk.SdkErrorCode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor's IM cloud, which the SDK service talks to: in-process apps (app key
 * and token), their accounts, and which accounts are connected. Seeded from cloud.json beside
 * this file.
 */
public class ImCloud {

    private static ImCloud instance;

    /** app key -> app token */
    private final Map<String, String> appTokens = new HashMap<String, String>();
    /** app key -> its accounts */
    private final Map<String, Set<String>> accounts = new HashMap<String, Set<String>>();
    /** "appKey/user" of each connected account */
    private final Set<String> connected = new HashSet<String>();

    private ImCloud() {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                ImCloud.class.getResourceAsStream("cloud.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String appKey = app.get("appKey").getAsString();
            appTokens.put(appKey, app.get("appToken").getAsString());
            Set<String> users = new HashSet<String>();
            for (JsonElement user : app.getAsJsonArray("accounts")) {
                users.add(user.getAsString());
            }
            accounts.put(appKey, users);
        }
    }

    public static synchronized ImCloud getInstance() {
        if (instance == null) {
            instance = new ImCloud();
        }
        return instance;
    }

    /**
     * Connects the account.
     *
     * @return 200, or TOKEN_AUTH_FAILED when the app key, its token or the account is unknown
     */
    public synchronized int login(String appKey, String appToken, String userId) {
        if (!appTokens.containsKey(appKey) || !appTokens.get(appKey).equals(appToken)
                || !accounts.get(appKey).contains(userId)) {
            return SdkErrorCode.TOKEN_AUTH_FAILED;
        }
        connected.add(appKey + "/" + userId);
        return 200;
    }

    public synchronized void logout(String appKey, String userId) {
        connected.remove(appKey + "/" + userId);
    }

    public synchronized boolean isConnected(String appKey, String userId) {
        return connected.contains(appKey + "/" + userId);
    }
}
