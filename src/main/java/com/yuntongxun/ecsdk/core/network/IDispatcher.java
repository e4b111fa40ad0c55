/*
 * Declares the SDK service's entry point: readiness and login state, authenticate and logout,
 * feature support, the sub-services for calls, media, groups, desk, meetings, cooperation and live
 * chat rooms, user and presence requests, and the connection settings. The app side registers an
 * IDispatcherCallback to receive connection changes, incoming messages and the results of queued
 * requests. Stub is the binder base that the service extends, and asInterface yields an object
 * only when the binder lives in the same process.
 */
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
 * The SDK service's interface, as ECSdkCoreImpl uses it. The service lives in the app's process,
 * so Stub.asInterface hands back the service's own object.
 */
public interface IDispatcher extends IInterface {

    /** Base of the service's binder. */
    abstract class Stub extends Binder implements IDispatcher {

        /**
         * The key that attachInterface stores and queryLocalInterface matches, so both must use
         * this same string.
         */
        static final String DESCRIPTOR = "com.yuntongxun.ecsdk.core.network.IDispatcher";

        public Stub() {
            // Registers this object under the descriptor, so asInterface on this binder returns
            // it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDispatcher asInterface(IBinder binder) {
            // queryLocalInterface finds the object attached in this process. For a binder from
            // another process it yields null, and so does this method, since no proxy is made.
            return binder == null ? null : (IDispatcher) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }

    boolean isReady() throws RemoteException;

    /**
     * The registered callback receives onConnectState after authenticate; pass the same object to
     * unregisterCallback.
     */
    void registerCallback(IDispatcherCallback callback) throws RemoteException;

    void unregisterCallback(IDispatcherCallback callback) throws RemoteException;

    /** Logs the account in; the outcome comes through IDispatcherCallback.onConnectState. */
    boolean authenticate(YuntxAuthParameters parameters) throws RemoteException;

    /** Logs out, keeping the notification when mode is IN_NOTIFY. */
    void logout(String notifyMode) throws RemoteException;

    /** Whether the account is connected. */
    boolean isOnline() throws RemoteException;

    /** Text of the last error. */
    String getLastError() throws RemoteException;

    String getAppVersion() throws RemoteException;

    String getAppKey() throws RemoteException;

    // Whether calls, video, meetings and cooperation are supported.
    boolean isSupportMedia() throws RemoteException;

    boolean isSupportVideo() throws RemoteException;

    boolean isSupportMeeting() throws RemoteException;

    boolean isSupportCooperate() throws RemoteException;

    AuthInfo getMessageService() throws RemoteException;

    /**
     * The group, desk and meeting services come as raw binders. IGroupService.Stub.asInterface and
     * IMeetingService.Stub.asInterface turn the group and meeting binders into their interfaces.
     */
    IBinder getGroupService() throws RemoteException;

    IBinder getDeskService() throws RemoteException;

    CallService getCallService() throws RemoteException;

    ConferenceService getConferenceService() throws RemoteException;

    /** The media side that the video capture reads. */
    ConferenceService getVideoService() throws RemoteException;

    IBinder getMeetingService() throws RemoteException;

    ICooperateService getCooperateService() throws RemoteException;

    ContactService getLiveChatRoomService() throws RemoteException;

    // Requests answered with a CallResult text.
    String getOnlineMultiDevice() throws RemoteException;

    String setPresence(String presence) throws RemoteException;

    String setPersonInfo(PersonInfo info) throws RemoteException;

    String getPersonInfo(String userId) throws RemoteException;

    String getUsersState(String[] userIds) throws RemoteException;

    // Settings.
    int setNetworkParams(int mode, int port, int option) throws RemoteException;

    int enableSecureTransport(boolean loginMode, boolean initPort, boolean reportPort) throws RemoteException;

    void setKeepAlive(boolean keepAlive, int port) throws RemoteException;

    void setLogLevel(int level) throws RemoteException;

    void setDeviceType(String deviceType) throws RemoteException;

    void setNotifyOptions(ECNotifyOptions options) throws RemoteException;

    void setPrivateCloud(String key, String value) throws RemoteException;

    void setSilent(boolean silent) throws RemoteException;

    void setTestMode(boolean test) throws RemoteException;

    void setPushToken(String pushToken) throws RemoteException;

    void setFrontToBack(boolean enabled) throws RemoteException;

    void setCycleKeepAlive(boolean cycleKeepAlive) throws RemoteException;
}
