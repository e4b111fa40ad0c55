package com.yuntongxun.ecsdk;

/**
 * Voice conference.
 */
public interface ECConferenceManager {
}
