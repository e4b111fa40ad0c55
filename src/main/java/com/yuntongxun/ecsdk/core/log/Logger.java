/*
 * Writes the SDK's log lines to android.util.Log, gives each tag an ECSDK prefix and drops the
 * lines below a process-wide level.
 */
package com.yuntongxun.ecsdk.core.log;

import android.util.Log;

/**
 * The SDK's log. Messages below the set level are dropped; messages with arguments are
 * formatted with String.format.
 */
public class Logger {

    /**
     * Starts at VERBOSE, so everything is logged until setLogLevel runs; one value serves every
     * caller.
     */
    private static int level = Log.VERBOSE;

    public static String getTag(Class<?> clazz) {
        // Example: Logger.class gives the tag ECSDK.Logger.
        return "ECSDK." + clazz.getSimpleName();
    }

    /** Levels as android.util.Log numbers them; 0 logs everything. */
    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void debug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void warn(String tag, Throwable e, String msg) {
        // The stack trace follows the message after a newline. This overload takes no format
        // arguments, so msg is logged as it is.
        print(Log.WARN, tag, msg + "\n" + Log.getStackTraceString(e));
    }

    public static void error(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    public static void error(String tag, Throwable e, String msg) {
        print(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(e));
    }

    private static void print(int priority, String tag, String msg, Object... args) {
        // Example: at level WARN (5), debug (3) is dropped and error (6) is printed. With no
        // arguments, msg is printed raw, so a percent sign in it is never read as a format.
        if (priority >= level) {
            Log.println(priority, tag, args.length == 0 ? msg : String.format(msg, args));
        }
    }
}
