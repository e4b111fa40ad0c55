/*
 * Static entry points to the SDK: every call except initServer forwards to the single ECSdkCore
 * instance, so initialization, connection state and the managers all live in that core. The calls
 * form a lifecycle: initial (result through InitListener), then login with ECInitParams (result
 * through the connect listener the params carry), then logout and unInitial. initServer instead
 * writes a config string to private SharedPreferences for later connections. The nested listeners
 * and enums are the callback and state types the rest of the SDK uses.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;

import com.yuntongxun.ecsdk.core.ECSdkCore;

/**
 * The SDK's entry: initialise, log in and out, and reach the managers. Every call forwards to
 * ECSdkCore.
 */
public class ECDevice {

    /** Told when initial() has finished or failed. */
    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    /** Told how the IM connection stands. */
    public interface OnECDeviceConnectListener {
        /**
         * state says whether the connect succeeded, and error carries the code, 200 on success as
         * in ECError.
         */
        void onConnectState(ECConnectState state, ECError error);

        void onDisconnect(ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnGetOnlineMultiDeviceListener {
        /** @param devices the account's connected devices; none when the query failed */
        void onGetOnlineMultiDevice(ECError error, AndroidDeviceType... devices);
    }

    public interface OnLogInfoListener {
    }

    public interface OnSetPresenceListener {
        void onSetPresence(ECError error);
    }

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    public interface OnGetPersonInfoListener {
        void onGetPersonInfoComplete(ECError error, PersonInfo info);
    }

    public interface OnGetUsersStateListener {
        /** @param states one for each user asked for, in order; none when the query failed */
        void onGetUsersState(ECError error, ECUserState... states);
    }

    public enum ECConnectState {
        CONNECT_SUCCESS, CONNECT_FAILED
    }

    public enum ECDeviceState {
        ONLINE, OFFLINE
    }

    /** IN_NOTIFY keeps the service, and its notifications, after logout. */
    public enum NotifyMode {
        NOT_NOTIFY, IN_NOTIFY
    }

    public enum AndroidDeviceType {
        ANDROID_PHONE, ANDROID_PAD, ANDROID_LINE
    }

    public static void initial(Context context, InitListener listener) {
        // The outcome comes only through the listener, never as a return value; isInitialized can
        // be polled afterwards.
        ECSdkCore.getInstance().initialize(context, listener);
    }

    public static boolean isInitialized() {
        return ECSdkCore.getInstance().isInitialized();
    }

    /** The outcome reaches the params' connect listener. */
    public static void login(ECInitParams params) {
        ECSdkCore.getInstance().login(params);
    }

    public static void logout(NotifyMode mode, OnLogoutListener listener) {
        // The NotifyMode decides whether the service stays after logout; the listener is told once
        // logout is done.
        ECSdkCore.getInstance().logout(mode, listener);
    }

    public static void unInitial() {
        ECSdkCore.getInstance().unInitialize();
    }

    public static ECDeviceState getECDeviceState() {
        return ECSdkCore.getInstance().getConnectionState();
    }

    /**
     * Keeps the server settings (connector, LVS and file server) for the SDK's next connection.
     */
    public static void initServer(Context context, String config) {
        // commit() writes synchronously on the calling thread; the file name "ECSDK_server" and
        // key "server_config" must match wherever the config is read back.
        context.getSharedPreferences("ECSDK_server", Context.MODE_PRIVATE).edit()
                .putString("server_config", config).commit();
    }

    /**
     * Each getter returns the manager the core holds at call time; nothing is created or cached in
     * this class.
     */
    public static ECChatManager getECChatManager() {
        return ECSdkCore.getInstance().getChatManager();
    }

    public static ECGroupManager getECGroupManager() {
        return ECSdkCore.getInstance().getGroupManager();
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return ECSdkCore.getInstance().getVoIPCallManager();
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return ECSdkCore.getInstance().getVoIPSetupManager();
    }

    public static ECMeetingManager getECMeetingManager() {
        return ECSdkCore.getInstance().getMeetingManager();
    }
}
