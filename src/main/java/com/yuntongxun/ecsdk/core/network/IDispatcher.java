package com.yuntongxun.ecsdk.core.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.groupcallback.AuthInfo;
import com.yuntongxun.ecsdk.core.groupcallback.CallService;
import com.yuntongxun.ecsdk.core.groupcallback.ConferenceService;
import com.yuntongxun.ecsdk.core.groupcallback.ContactService;
import com.yuntongxun.ecsdk.core.service.ICooperateService;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;

/**
 * The SDK service's interface, as ECSdkCore2 uses it. The service lives in the app's process,
 * so Stub.asInterface hands back the service's own object.
 */
public interface IDispatcher extends IInterface {

    /** Base of the service's binder. */
    abstract class Stub extends Binder implements IDispatcher {

        static final String DESCRIPTOR = "com.yuntongxun.ecsdk.core.network.IDispatcher";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDispatcher asInterface(IBinder binder) {
            return binder == null ? null : (IDispatcher) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean isReady() throws RemoteException;

    void registerCallback(IDispatcherCallback callback) throws RemoteException;

    void unregisterCallback(IDispatcherCallback callback) throws RemoteException;

    /** Logs the account in; the outcome comes through IDispatcherCallback.onConnectState. */
    boolean authenticate(YuntxAuthParameters parameters) throws RemoteException;

    /** Logs out, keeping the notification when mode is IN_NOTIFY. */
    void cancelTask(String notifyMode) throws RemoteException;

    /** Whether the account is connected. */
    boolean isInitialized() throws RemoteException;

    /** Text of the last error. */
    String getVersion() throws RemoteException;

    String getAppVersion() throws RemoteException;

    String getAppKey() throws RemoteException;

    // Whether calls, video, meetings and cooperation are supported.
    boolean isConnected() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isSupportCooperate() throws RemoteException;

    AuthInfo getVoipService() throws RemoteException;

    IBinder getMessageService() throws RemoteException;

    IBinder getGroupService() throws RemoteException;

    CallService getCallService() throws RemoteException;

    ConferenceService getConferenceService() throws RemoteException;

    /** The media side that the video capture reads. */
    ConferenceService getImService() throws RemoteException;

    IBinder getFileService() throws RemoteException;

    ICooperateService getCooperateService() throws RemoteException;

    ContactService getContactService() throws RemoteException;

    // Requests answered with a CallResult text.
    String getDeviceInfo() throws RemoteException;

    String getSubAccount(String presence) throws RemoteException;

    String encodePerson(PersonInfo info) throws RemoteException;

    String getPreference(String userId) throws RemoteException;

    String joinStrings(String[] userIds) throws RemoteException;

    // Settings.
    int compute(int mode, int port, int option) throws RemoteException;

    int computeFlags(boolean loginMode, boolean initPort, boolean reportPort) throws RemoteException;

    void configure(boolean keepAlive, int port) throws RemoteException;

    void setLogLevel(int level) throws RemoteException;

    void removeAccount(String deviceType) throws RemoteException;

    void setNotifyOptions(ECNotifyOptions options) throws RemoteException;

    void setPreference(String key, String value) throws RemoteException;

    void setSilent(boolean silent) throws RemoteException;

    void setTestMode(boolean test) throws RemoteException;

    void setUserId(String pushToken) throws RemoteException;

    void setDebugEnabled(boolean enabled) throws RemoteException;

    void getStatus(boolean cycleKeepAlive) throws RemoteException;
}
