package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.core.network.IDispatcherCallback;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.core.util.StringUtils;

/**
 * Hands what the service reports to the listeners the app set on ECSdkCore2.
 */
class DispatcherCallbackImpl implements IDispatcherCallback {

    private final ECSdkCore2 core;

    DispatcherCallbackImpl(ECSdkCore2 core) {
        this.core = core;
    }

    @Override
    public void onConnectState(int code) {
        if (code == 200 && core.hasAuthParameters()) {
            AccountInfo.setUserId(core.getAuthParameters().getUserId());
        }
        ECDevice.OnECDeviceConnectListener l = core.mConnectListener;
        if (l != null) {
            l.onConnectState(code == 200 ? ECDevice.ECConnectState.CONNECT_SUCCESS
                    : ECDevice.ECConnectState.CONNECT_FAILED, StringUtils.buildError(code));
        }
    }

    @Override
    public void onLogout() {
        AccountInfo.setUserId(null);
        if (core.mLogoutListener != null) {
            core.mLogoutListener.onLogout();
        }
    }
}
