/*
 * Checks at startup that the app's manifest requests INTERNET and throws SecurityException at once
 * when it does not. The runtime permission request does nothing.
 */
package com.yuntongxun.ecsdk.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Permissions the SDK needs before it starts.
 */
public class PermissionHelper {

    /**
     * @throws SecurityException when the app's manifest does not ask for the network
     * @throws PackageManager.NameNotFoundException never, for the app's own package
     */
    public static void checkPermissions(Context context) throws PackageManager.NameNotFoundException {
        String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest lists no permissions, so that case is
        // handled the same as INTERNET missing.
        if (requested == null || !Arrays.asList(requested).contains(Manifest.permission.INTERNET)) {
            throw new SecurityException("ECSDK needs " + Manifest.permission.INTERNET);
        }
    }

    /** IM needs no runtime permission; calls ask for the microphone and camera when placed. */
    public static void requestPermissions(Context context) {
    }
}
