package com.yuntongxun.ecsdk;

/**
 * Statistics of a call.
 */
public class CallStatisticsInfo {
}
