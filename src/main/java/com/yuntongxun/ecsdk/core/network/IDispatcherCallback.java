/*
 * Declares the four reports the SDK service sends to a callback registered through
 * IDispatcher.registerCallback: connection state, logout, delivered messages, and the result of a
 * queued request, matched to that request by its serial number.
 */
package com.yuntongxun.ecsdk.core.network;

import android.os.RemoteException;

import java.util.List;

/**
 * What the SDK service reports to the app's side of the SDK.
 */
public interface IDispatcherCallback {

    /** @param code 200 when the account is connected, otherwise why it is not */
    void onConnectState(int code) throws RemoteException;

    void onLogout() throws RemoteException;

    /**
     * Messages the cloud delivered, as its push JSON.
     *
     * @param offline true for the messages that waited while the account was offline, after login
     */
    void onReceiveMessages(List<String> messages, boolean offline) throws RemoteException;

    /**
     * The result of a request the service accepted with a serial number.
     *
     * @param result what the request's listener reads, as JSON text, or null
     */
    void onResult(int serialNum, int errorCode, String result) throws RemoteException;
}
