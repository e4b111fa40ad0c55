package com.yuntongxun.ecsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.yuntongxun.cloud.ImCloud;
import com.yuntongxun.ecsdk.core.groupcallback.AuthInfo;
import com.yuntongxun.ecsdk.core.groupcallback.CallService;
import com.yuntongxun.ecsdk.core.groupcallback.ConferenceService;
import com.yuntongxun.ecsdk.core.groupcallback.ContactService;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.network.IDispatcher;
import com.yuntongxun.ecsdk.core.network.IDispatcherCallback;
import com.yuntongxun.ecsdk.core.service.ICooperateService;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;

import java.util.HashMap;

/**
 * The SDK's service: it holds the account's connection to the IM cloud and answers ECSdkCore2
 * through the IDispatcher that onBind returns. Results go back through the registered
 * IDispatcherCallback on the main thread.
 */
public class ECClientService extends Service {

    private static final String TAG = Logger.getTag(ECClientService.class);

    private final Dispatcher dispatcher = new Dispatcher();
    private final ClientGroupService groupService = new ClientGroupService(this);

    @Override
    public IBinder onBind(Intent intent) {
        return dispatcher;
    }

    /** @return the account logged in to the cloud, or null */
    String getLoggedInUser() {
        return dispatcher.isInitialized() ? dispatcher.account.getUserId() : null;
    }

    @Override
    public void onDestroy() {
        dispatcher.disconnect();
        super.onDestroy();
    }

    private class Dispatcher extends IDispatcher.Stub {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final HashMap<String, Object> settings = new HashMap<String, Object>();
        private IDispatcherCallback callback;
        /** The account logged in, or being logged in. */
        private YuntxAuthParameters account;
        private String lastError = "";

        void disconnect() {
            if (account != null) {
                ImCloud.getInstance().logout(account.getAppKey(), account.getUserId());
                account = null;
            }
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void registerCallback(IDispatcherCallback cb) {
            callback = cb;
        }

        @Override
        public void unregisterCallback(IDispatcherCallback cb) {
            if (callback == cb) {
                callback = null;
            }
        }

        @Override
        public boolean authenticate(final YuntxAuthParameters parameters) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                    int code = ImCloud.getInstance().login(parameters.getAppKey(), parameters.getToken(),
                            parameters.getUserId());
                    Logger.debug(TAG, "login %s to %s: %d", parameters.getUserId(), getSharedPreferences(
                            "ECSDK_server", MODE_PRIVATE).getString("server_config", "the default servers"), code);
                    account = code == 200 ? parameters : null;
                    lastError = code == 200 ? "" : "login failed " + code;
                    try {
                        if (callback != null) {
                            callback.onConnectState(code);
                        }
                    } catch (RemoteException e) {
                        Logger.error(TAG, e, "onConnectState");
                    }
                }
            });
            return true;
        }

        @Override
        public void cancelTask(String notifyMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                    try {
                        if (callback != null) {
                            callback.onLogout();
                        }
                    } catch (RemoteException e) {
                        Logger.error(TAG, e, "onLogout");
                    }
                }
            });
        }

        @Override
        public boolean isInitialized() {
            return account != null && ImCloud.getInstance().isConnected(account.getAppKey(), account.getUserId());
        }

        @Override
        public String getVersion() {
            return lastError;
        }

        @Override
        public String getAppVersion() {
            return "1.0";
        }

        @Override
        public String getAppKey() {
            return account == null ? "" : account.getAppKey();
        }

        /* Calls, video, meetings and cooperation need the media engine, absent from this build. */

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        @Override
        public boolean isSupportCooperate() {
            return false;
        }

        @Override
        public CallService getCallService() {
            return null;
        }

        @Override
        public ConferenceService getConferenceService() {
            return null;
        }

        @Override
        public ICooperateService getCooperateService() {
            return null;
        }

        @Override
        public ContactService getContactService() {
            return null;
        }

        @Override
        public IBinder getImService() {
            return null;
        }

        @Override
        public IBinder getFileService() {
            return null;
        }

        /* IM: its service side comes with the IM work. */

        @Override
        public AuthInfo getVoipService() {
            return null;
        }

        /** The group side (ECSdkCore2 hands it to the group manager). */
        @Override
        public IBinder getMessageService() {
            return groupService;
        }

        @Override
        public IBinder getGroupService() {
            return null;
        }

        /* Presence, person info, user state and multi-device are not offered by this service. */

        @Override
        public String getDeviceInfo() {
            return "retvalue:" + SdkErrorCode.NOT_SUPPORT_FUNC;
        }

        @Override
        public String getSubAccount(String presence) {
            return getDeviceInfo();
        }

        @Override
        public String encodePerson(PersonInfo info) {
            return getDeviceInfo();
        }

        @Override
        public String getPreference(String userId) {
            return getDeviceInfo();
        }

        @Override
        public String joinStrings(String[] userIds) {
            return getDeviceInfo();
        }

        /* Settings, kept for the connection. */

        @Override
        public int compute(int mode, int port, int option) {
            settings.put("network", mode + ":" + port + ":" + option);
            return 0;
        }

        @Override
        public int computeFlags(boolean loginMode, boolean initPort, boolean reportPort) {
            settings.put("https", loginMode + ":" + initPort + ":" + reportPort);
            return 0;
        }

        @Override
        public void configure(boolean keepAlive, int port) {
            settings.put("keepAlive", keepAlive + ":" + port);
        }

        @Override
        public void setLogLevel(int level) {
            settings.put("logLevel", level);
        }

        @Override
        public void removeAccount(String deviceType) {
            settings.put("deviceType", deviceType);
        }

        @Override
        public void setNotifyOptions(ECNotifyOptions options) {
            settings.put("notifyOptions", options);
        }

        @Override
        public void setPreference(String key, String value) {
            settings.put(key, value);
        }

        @Override
        public void setSilent(boolean silent) {
            settings.put("silent", silent);
        }

        @Override
        public void setTestMode(boolean test) {
            settings.put("testMode", test);
        }

        @Override
        public void setUserId(String pushToken) {
            settings.put("pushToken", pushToken);
        }

        @Override
        public void setDebugEnabled(boolean enabled) {
            settings.put("frontToBack", enabled);
        }

        @Override
        public void getStatus(boolean cycleKeepAlive) {
            settings.put("cycleKeepAlive", cycleKeepAlive);
        }
    }
}
