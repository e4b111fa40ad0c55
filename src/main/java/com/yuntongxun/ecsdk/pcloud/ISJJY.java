/*
 * Declares per-call snapshots of local and remote video to a path, and a stats-report string.
 */
package com.yuntongxun.ecsdk.pcloud;

/**
 * Video snapshots and call reports.
 */
public interface ISJJY {

    int getLocalVideoSnapshot(String callId, String path);

    int getRemoteVideoSnapshot(String callId, String path);

    String getStatsReports();
}
