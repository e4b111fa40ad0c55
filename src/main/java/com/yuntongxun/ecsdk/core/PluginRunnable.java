/*
 * A runnable that, when run, only logs the plugin object's simple class name and the version
 * string it was given.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.core.log.Logger;

/**
 * Starts an add-on on the UI thread. The add-ons' own libraries are not part of this build, so
 * starting one only logs that it is absent.
 */
class PluginRunnable implements Runnable {

    private final Object plugin;
    private final String version;

    PluginRunnable(Object plugin, String version) {
        this.plugin = plugin;
        this.version = version;
    }

    @Override
    public void run() {
        // plugin must not be null, because its class is read to build the log line.
        Logger.debug(ECSdkCoreImpl.TAG, "%s %s not bundled", plugin.getClass().getSimpleName(), version);
    }
}
