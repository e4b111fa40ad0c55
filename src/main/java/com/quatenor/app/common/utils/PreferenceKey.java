/*
 * Pairs each setting's stored name with a default whose type says how the setting is read.
 * PreferenceStore uses the name to read and write, and the default when nothing is stored.
 */
package com.quatenor.app.common.utils;

/**
 * Keys of the app's settings, each with its default value.
 */
public enum PreferenceKey {

    /** The logged-in user, as ClientUser.toString() writes it; empty when nobody is logged in. */
    SETTINGS_REGIST_AUTO("com.quatenor.app_account", ""),
    /** Whether the push client id is registered with the backend. */
    SETTINGS_GET_TUI_REGISTER("com.quatenor.app_tui_register", Boolean.FALSE),
    /** Base address of the app's backend. */
    SETTINGS_SERVER_URL("com.quatenor.app_server_url", "http://192.168.10.188:6677"),
    /** App key the IM SDK logs in with. */
    SETTINGS_CUSTOM_APPKEY("com.quatenor.app_custom_appkey", "quatenor_im_appkey"),
    /** App token the IM SDK logs in with. */
    SETTINGS_CUSTOM_TOKEN("com.quatenor.app_custom_token", "quatenor_im_apptoken"),
    /** True once the IM server has been set on the server set-up screen. */
    SETTINGS_SERVER_CUSTOM("com.quatenor.app_server_custom", Boolean.FALSE),
    /** Whether the chat shows the members' names. */
    SETTINGS_SHOW_CHATTING_NAME("com.quatenor.app_show_chatting_name", Boolean.FALSE),
    /** The session of the chat screen that is open; none for "". */
    SETTING_CHATTING_CONTACTID("com.quatenor.app_chatting_contactid", ""),
    /** The picture the image preview shows. */
    SETTINGS_CROPIMAGE_OUTPUTPATH("com.quatenor.app_cropimage_outputpath", ""),
    /** Set by the image preview when the user has taken its picture. */
    SETTINGS_PREVIEW_SELECTED("com.quatenor.app_preview_selected", Boolean.FALSE);

    /**
     * The name in the shared preferences; changing it leaves values stored under the old name
     * unreachable.
     */
    private final String key;
    /**
     * Typed as Object and cast by readers, so PreferenceStore.getString on a key with a Boolean
     * default throws ClassCastException.
     */
    private final Object defaultValue;

    /**
     * Each constant's default must have the type that is stored under its key.
     */
    PreferenceKey(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
