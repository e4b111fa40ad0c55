/*
 * A single no-argument callback that does not say which device was refused.
 */
package com.yuntongxun.ecsdk.core.voip;

/**
 * Told when the media engine may not use the microphone or camera.
 */
public interface OnPermissionCallback {

    void onPermissionFail();
}
