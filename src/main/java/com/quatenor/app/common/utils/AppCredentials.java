package com.quatenor.app.common.utils;

/**
 * The app key and token the IM SDK logs in with: the ones saved on the server set-up screen, or
 * the configured defaults.
 */
public class AppCredentials {

    public static String getAppKey() {
        return PreferenceStore.getString(PreferenceKey.SETTINGS_CUSTOM_APPKEY);
    }

    public static String getAppToken() {
        return PreferenceStore.getString(PreferenceKey.SETTINGS_CUSTOM_TOKEN);
    }
}
