/*
 * Runs as an Android Service whose binder, a Dispatcher, is the SDK's single entry point. It logs
 * an account into the ImCloud singleton and, on success, starts the call and meeting sides for it.
 * Login and logout run as tasks posted to the main looper, so they never overlap, and their
 * outcome arrives later through the registered IDispatcherCallback. Other requests return a string
 * with a serial number at once and report their outcome under that number through the same
 * callback. The group, call and meeting sides are created with the service and read the login
 * state back through getLoggedInUser.
 */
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
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.network.IDispatcher;
import com.yuntongxun.ecsdk.core.network.IDispatcherCallback;
import com.yuntongxun.ecsdk.core.service.ICooperateService;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;
import com.yuntongxun.ecsdk.core.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's service: it holds the account's connection to the IM cloud and answers ECSdkCoreImpl
 * through the IDispatcher that onBind returns. Results, and the messages the cloud delivers, go
 * back through the registered IDispatcherCallback on the main thread.
 */
public class ECClientService extends Service {

    private static final String TAG = Logger.getTag(ECClientService.class);

    /** Serial numbers of the requests the service accepts, one sequence for all of them. */
    private static final AtomicInteger serialNums = new AtomicInteger();

    private final Dispatcher dispatcher = new Dispatcher();
    private final ClientGroupService groupService = new ClientGroupService(this);
    /**
     * One object serves as the call, conference and video service; see getCallService and the
     * getters after it.
     */
    private final ClientCallService callService = new ClientCallService(this);
    private final ClientMeetingService meetingService = new ClientMeetingService(this);

    @Override
    public IBinder onBind(Intent intent) {
        return dispatcher;
    }

    /** @return the account logged in to the cloud, or null */
    String getLoggedInUser() {
        // Null whenever the cloud reports the account disconnected, even if account is still set.
        return dispatcher.isOnline() ? dispatcher.account.getUserId() : null;
    }

    /** @return the serial number of a newly accepted request, under which its result goes back */
    public static int nextSerialNum() {
        // incrementAndGet keeps numbers unique across binder threads without a lock.
        return serialNums.incrementAndGet();
    }

    @Override
    public void onDestroy() {
        // Logs the account out of the cloud and stops the meeting and call sides when the service
        // goes away.
        dispatcher.disconnect();
        super.onDestroy();
    }

    private class Dispatcher extends IDispatcher.Stub implements ImCloud.Receiver, IVoIPNative.Results {

        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Stores connection settings by key; only "deviceType" is read back, by authenticate.
         */
        private final HashMap<String, Object> settings = new HashMap<String, Object>();
        /**
         * Holds a single callback, so registering another replaces it.
         */
        private IDispatcherCallback callback;
        /** The account logged in, or being logged in. */
        private YuntxAuthParameters account;
        /** The device the account is connected from. */
        private String device;
        /**
         * Empty after a successful login; otherwise "login failed " followed by the code.
         */
        private String lastError = "";
        private final MessageService messageService = new MessageService();

        void disconnect() {
            if (account != null) {
                // device is the one chosen at login, so the logout names the same device.
                ImCloud.getInstance().logout(account.getAppKey(), account.getUserId(), device);
                account = null;
            }
            // The meeting side is stopped before the call side because its MeetingService was
            // given the call engine.
            meetingService.stop();
            callService.logout();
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
            // Only the registered callback can unregister itself; passing any other object leaves
            // it in place.
            if (callback == cb) {
                callback = null;
            }
        }

        @Override
        public boolean authenticate(final YuntxAuthParameters parameters) {
            // The work is posted, so authenticate always returns true at once; the real result is
            // the code passed to onConnectState.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any earlier account is logged out, and its call and meeting sides stopped,
                    // before the new login.
                    disconnect();
                    // The type that ECSdkCoreImpl.setCurrentDeviceType sends, by its name.
                    Object type = settings.get("deviceType");
                    // An unset or unrecognised type falls back to ANDROID_PHONE.
                    device = "11".equals(type) ? "ANDROID_PAD" : "30".equals(type) ? "ANDROID_LINE" : "ANDROID_PHONE";
                    int code = ImCloud.getInstance().login(parameters.getAppKey(), parameters.getToken(),
                            parameters.getUserId(), device, Dispatcher.this);
                    // The server configuration is read only to be logged; "the default servers" is
                    // the text shown when none is stored.
                    Logger.debug(TAG, "login %s to %s: %d", parameters.getUserId(), getSharedPreferences(
                            "ECSDK_server", MODE_PRIVATE).getString("server_config", "the default servers"), code);
                    // account is kept only on 200, so after a failed login isOnline is false and
                    // getLoggedInUser is null.
                    account = code == 200 ? parameters : null;
                    if (code == 200) {
                        // The call side must log in first, because the meeting side then takes the
                        // engine that login has just created.
                        callService.login(parameters.getAppKey(), parameters.getUserId(), Dispatcher.this);
                        meetingService.start(callService.getEngine());
                    }
                    lastError = code == 200 ? "" : "login failed " + code;
                    try {
                        if (callback != null) {
                            callback.onConnectState(code);
                            if (code == 200) {
                                // Messages the cloud queued for the account are delivered here,
                                // flagged true; messages arriving live through onMessage are
                                // flagged false.
                                callback.onReceiveMessages(ImCloud.getInstance().takeQueued(
                                        parameters.getAppKey(), parameters.getUserId()), true);
                            }
                        }
                    } catch (RemoteException e) {
                        Logger.error(TAG, e, "onConnectState");
                    }
                }
            });
            return true;
        }

        /** A message the cloud delivers while the account is connected. */
        @Override
        public void onMessage(final String json) {
            // Posted so that callback use stays on the main thread, like every other answer here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onReceiveMessages(Collections.singletonList(json), false);
                        }
                    } catch (RemoteException e) {
                        Logger.error(TAG, e, "onReceiveMessages");
                    }
                }
            });
        }

        @Override
        public void logout(String notifyMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // onLogout is sent even when no account was logged in.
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
        public boolean isOnline() {
            // Needs both conditions: a stored account and a live cloud connection for it.
            return account != null && ImCloud.getInstance().isConnected(account.getAppKey(), account.getUserId());
        }

        @Override
        public String getLastError() {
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

        /* Voice and video calls go through the call service, meetings through the meeting service;
           cooperation is not offered. */

        @Override
        public boolean isSupportMedia() {
            return true;
        }

        @Override
        public boolean isSupportVideo() {
            return true;
        }

        @Override
        public boolean isSupportMeeting() {
            return true;
        }

        @Override
        public boolean isSupportCooperate() {
            return false;
        }

        @Override
        public CallService getCallService() {
            return callService;
        }

        @Override
        public ConferenceService getConferenceService() {
            // The call service object also serves conferences and video.
            return callService;
        }

        @Override
        public ICooperateService getCooperateService() {
            return null;
        }

        @Override
        public ContactService getLiveChatRoomService() {
            return null;
        }

        @Override
        public ConferenceService getVideoService() {
            return callService;
        }

        @Override
        public IBinder getMeetingService() {
            return meetingService;
        }

        /* IM: the message side and the group side. */

        @Override
        public AuthInfo getMessageService() {
            return messageService;
        }

        /** The group side (ECSdkCoreImpl hands it to the group manager). */
        @Override
        public IBinder getGroupService() {
            return groupService;
        }

        @Override
        public IBinder getDeskService() {
            return null;
        }

        /* Presence, person info, users' state and devices, for the account logged in. */

        /**
         * Accepts a request whose work is done: the answer carries a serial number, under which
         * the outcome then goes back through the callback.
         */
        private String accept(int errorCode, String result) {
            // Shares the serial sequence with ClientCallService.accept, but the retvalue here is
            // 200, for example "retvalue:200, serialNum:8".
            int serialNum = nextSerialNum();
            // onResult only posts, so the outcome always runs after this call has returned its
            // serial number.
            onResult(serialNum, errorCode, result);
            return "retvalue:200, serialNum:" + serialNum;
        }

        /** Hands the outcome of the request accepted under the serial number back through the callback. */
        @Override
        public void onResult(final int serialNum, final int errorCode, final String result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onResult(serialNum, errorCode, result);
                        }
                    } catch (RemoteException e) {
                        Logger.error(TAG, e, "onResult");
                    }
                }
            });
        }

        @Override
        public String getOnlineMultiDevice() {
            // Each request below answers SDK_NOT_LOGIN at once, with no serial number, when the
            // account is not online.
            if (!isOnline()) {
                return "retvalue:" + SdkErrorCode.SDK_NOT_LOGIN;
            }
            return accept(200, ImCloud.getInstance().devices(account.getAppKey(), account.getUserId()));
        }

        @Override
        public String setPresence(String presence) {
            if (!isOnline()) {
                return "retvalue:" + SdkErrorCode.SDK_NOT_LOGIN;
            }
            ImCloud.getInstance().setPresence(account.getAppKey(), account.getUserId(), presence);
            return accept(200, null);
        }

        @Override
        public String setPersonInfo(PersonInfo info) {
            if (!isOnline()) {
                return "retvalue:" + SdkErrorCode.SDK_NOT_LOGIN;
            }
            // A null sex is sent as MALE.
            int version = ImCloud.getInstance().setPersonInfo(account.getAppKey(), account.getUserId(),
                    StringUtils.safeString(info.getNickName()),
                    (info.getSex() == null ? PersonInfo.Sex.MALE : info.getSex()).name(),
                    StringUtils.safeString(info.getBirth()), StringUtils.safeString(info.getSign()));
            // The version the cloud returns goes back as JSON; for example, 3 gives {"version":3}.
            return accept(200, "{\"version\":" + version + "}");
        }

        /** The person info of any account; an unknown one answers SDK_UNKNOWN_ERROR. */
        @Override
        public String getPersonInfo(String userId) {
            if (!isOnline()) {
                return "retvalue:" + SdkErrorCode.SDK_NOT_LOGIN;
            }
            // Any account can be looked up, not only the logged-in one.
            String person = ImCloud.getInstance().getPersonInfo(account.getAppKey(), userId);
            return accept(person == null ? SdkErrorCode.SDK_UNKNOWN_ERROR : 200, person);
        }

        @Override
        public String getUsersState(String[] userIds) {
            if (!isOnline()) {
                return "retvalue:" + SdkErrorCode.SDK_NOT_LOGIN;
            }
            return accept(200, ImCloud.getInstance().usersState(account.getAppKey(), userIds));
        }

        /* Settings, kept for the connection. */

        @Override
        public int setNetworkParams(int mode, int port, int option) {
            // Stored as one colon-joined string, so mode 1, port 8080 and option 0 give
            // "1:8080:0"; nothing in this class reads it back.
            settings.put("network", mode + ":" + port + ":" + option);
            return 0;
        }

        @Override
        public int enableSecureTransport(boolean loginMode, boolean initPort, boolean reportPort) {
            settings.put("https", loginMode + ":" + initPort + ":" + reportPort);
            return 0;
        }

        @Override
        public void setKeepAlive(boolean keepAlive, int port) {
            settings.put("keepAlive", keepAlive + ":" + port);
        }

        @Override
        public void setLogLevel(int level) {
            settings.put("logLevel", level);
        }

        @Override
        public void setDeviceType(String deviceType) {
            // Read by the next authenticate to pick the device name, so a change after login only
            // takes effect at the next login.
            settings.put("deviceType", deviceType);
        }

        @Override
        public void setNotifyOptions(ECNotifyOptions options) {
            settings.put("notifyOptions", options);
        }

        @Override
        public void setPrivateCloud(String key, String value) {
            // The key is chosen by the caller and shares the map with the fixed keys, so a
            // private-cloud key such as "deviceType" replaces that setting.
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
        public void setPushToken(String pushToken) {
            settings.put("pushToken", pushToken);
        }

        @Override
        public void setFrontToBack(boolean enabled) {
            settings.put("frontToBack", enabled);
        }

        @Override
        public void setCycleKeepAlive(boolean cycleKeepAlive) {
            settings.put("cycleKeepAlive", cycleKeepAlive);
        }
    
        /** IM messages and their files, through the account's connection to the cloud. */
        private class MessageService implements AuthInfo {

            @Override
            public String sendMessage(String json) {
                // account is read once into a local, so a logout on the main thread cannot null it
                // between the check and the send.
                YuntxAuthParameters sender = account;
                if (sender == null) {
                    // Only a stored account is checked, not the live connection; the error comes
                    // back as JSON carrying the code.
                    return "{\"code\":" + SdkErrorCode.SDK_NOT_LOGIN + "}";
                }
                return ImCloud.getInstance().send(sender.getAppKey(), sender.getUserId(), json);
            }

            @Override
            public String uploadFile(String localPath, String fileName) {
                try {
                    // The whole file is read into memory before upload; an IOException, such as a
                    // missing file, gives null.
                    return ImCloud.getInstance().putFile(fileName, readAll(new FileInputStream(localPath)));
                } catch (IOException e) {
                    Logger.error(TAG, e, "uploadFile " + localPath);
                    return null;
                }
            }

            @Override
            public int downloadFile(String url, String localPath) {
                try {
                    // Paths starting with "http", https included, are fetched straight from the
                    // URL; anything else is read from the cloud's file store.
                    byte[] data = url.startsWith("http") ? readAll(new URL(url).openStream())
                            : ImCloud.getInstance().getFile(url);
                    // A missing cloud file answers FILE_NOT_EXIST, the same code as a read
                    // failure.
                    if (data == null) {
                        return SdkErrorCode.FILE_NOT_EXIST;
                    }
                    File file = new File(localPath);
                    // Missing parent folders are created so that a new local path can be written.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    // Returns 200 on success, matching the codes used elsewhere in the service.
                    return 200;
                } catch (IOException e) {
                    Logger.error(TAG, e, "downloadFile " + url);
                    return SdkErrorCode.FILE_NOT_EXIST;
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks and stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream once it is drained; both callers pass a stream opened just for this.
        in.close();
        return out.toByteArray();
    }
}
