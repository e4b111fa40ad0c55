package com.yuntongxun.ecsdk;

/**
 * Voice, video and intercom meetings.
 */
public interface ECMeetingManager {
}
