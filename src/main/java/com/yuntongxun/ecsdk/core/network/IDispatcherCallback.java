package com.yuntongxun.ecsdk.core.network;

import android.os.RemoteException;

/**
 * What the SDK service reports to the app's side of the SDK.
 */
public interface IDispatcherCallback {

    /** @param code 200 when the account is connected, otherwise why it is not */
    void onConnectState(int code) throws RemoteException;

    void onLogout() throws RemoteException;
}
