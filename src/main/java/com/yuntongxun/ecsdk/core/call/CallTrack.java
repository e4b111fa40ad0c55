/*
 * Static, synchronized start and end timestamps shared by all callers, where zero means not set.
 */
package com.yuntongxun.ecsdk.core.call;

/**
 * When the current call began and ended, for the call's statistics.
 */
public class CallTrack {

    private static long startTime;
    private static long endTime;

    public static synchronized void reset() {
        startTime = 0;
        endTime = 0;
    }

    public static synchronized void start() {
        startTime = System.currentTimeMillis();
        endTime = 0;
    }

    public static synchronized void end() {
        // Only the first end after a start counts; a second end, or an end with no start, is
        // ignored.
        if (startTime != 0 && endTime == 0) {
            endTime = System.currentTimeMillis();
        }
    }

    /** @return the seconds the current or last call lasted */
    public static synchronized long getDuration() {
        if (startTime == 0) {
            return 0;
        }
        // Returns whole seconds, truncated: a call started at 0 ms and ended at 61500 ms gives 61.
        // While no end is set, the duration runs up to now.
        return ((endTime == 0 ? System.currentTimeMillis() : endTime) - startTime) / 1000;
    }
}
