/*
 * Answers a build-feature query with a fixed value: call-type support is always on.
 */
package com.yuntongxun.ecsdk.core.setup;

/**
 * Features of the SDK build.
 */
public class SetupConfig {

    /** Whether call records tell voice from video calls. */
    public static boolean isCallTypeEnabled() {
        return true;
    }
}
