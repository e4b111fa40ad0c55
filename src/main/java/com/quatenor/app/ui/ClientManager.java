/*
 * Singleton that connects the SDK for the stored user. start initialises the SDK once; after that,
 * onInitialized or a repeat start logs in with the user's id, app key and token. It records the
 * latest connect state and broadcasts ACTION_SDK_CONNECT with an error code after each change,
 * using -1 when initialising fails. logout clears the state and broadcasts ACTION_LOGOUT. Incoming
 * chat messages go to IMChattingHelper, which is set as the receive listener at login.
 */
package com.quatenor.app.ui;

import android.content.Intent;

import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.ui.chatting.IMChattingHelper;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * The app's IM connection. After a user logs in it initialises the SDK and logs in with the
 * user's app key and token, keeps the connect state and tells the screens by broadcast.
 */
public class ClientManager implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener {

    private static final String TAG = LogUtil.getLogTag(ClientManager.class);

    /** Sent on every connect state, with the int extra "error" (200 when connected). */
    public static final String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";
    /** Sent when logout has finished. */
    public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";

    /**
     * Created eagerly, so every SDK callback reaches the same object that start passes in.
     */
    private static final ClientManager instance = new ClientManager();

    /**
     * Null before the first connect report and again after logout.
     */
    private ECDevice.ECConnectState connectState;

    public static ClientManager getInstance() {
        return instance;
    }

    /** Initialises the SDK, then logs the stored user in; logs in at once when already initialised. */
    public static void start() {
        // Once the SDK is initialised, init is skipped and login runs at once; otherwise login
        // waits for onInitialized.
        if (ECDevice.isInitialized()) {
            instance.login();
        } else {
            ECDevice.initial(AccountHelper.getContext(), instance);
        }
    }

    /** @return the last connect state, null before any */
    public static ECDevice.ECConnectState getConnectState() {
        return instance.connectState;
    }

    public static ECChatManager getChatManager() {
        return ECDevice.getECChatManager();
    }

    public static ECGroupManager getGroupManager() {
        return ECDevice.getECGroupManager();
    }

    /**
     * Logs out of the SDK and sends ACTION_LOGOUT when done.
     *
     * @param notify true keeps the SDK's notifications after logout
     */
    public static void logout(boolean notify) {
        ECDevice.logout(notify ? ECDevice.NotifyMode.IN_NOTIFY : ECDevice.NotifyMode.NOT_NOTIFY,
                new ECDevice.OnLogoutListener() {
                    @Override
                    public void onLogout() {
                        // The state is cleared before the broadcast, so screens reacting to
                        // ACTION_LOGOUT read null.
                        instance.connectState = null;
                        AccountHelper.getContext().sendBroadcast(new Intent(ACTION_LOGOUT));
                    }
                });
    }

    private void login() {
        ClientUser user = AccountHelper.getClientUser();
        // With no stored user, nothing is sent and no connect broadcast follows.
        if (user == null) {
            return;
        }
        ECInitParams params = ECInitParams.createParams();
        params.setUserid(user.getUserId());
        params.setAppKey(user.getAppKey());
        params.setToken(user.getAppToken());
        params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
        params.setOnDeviceConnectListener(this);
        params.setOnChatReceiveListener(IMChattingHelper.getInstance());
        ECDevice.login(params);
    }

    @Override
    public void onInitialized() {
        login();
    }

    @Override
    public void onError(Exception exception) {
        LogUtil.d(TAG, "SDK initialise failed: " + exception.getMessage());
        // An init failure is recorded as CONNECT_FAILED so getConnectState shows it, and -1 marks
        // it in the broadcast in place of an SDK error code.
        connectState = ECDevice.ECConnectState.CONNECT_FAILED;
        AccountHelper.getContext().sendBroadcast(new Intent(ACTION_SDK_CONNECT).putExtra("error", -1));
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        connectState = state;
        // The SDK's code goes out with every state, not just failures, so receivers tell the
        // states apart by this value.
        AccountHelper.getContext().sendBroadcast(new Intent(ACTION_SDK_CONNECT).putExtra("error", error.errorCode));
    }

    @Override
    public void onDisconnect(ECError error) {
        // The failure itself came through onConnectState.
    }
}
