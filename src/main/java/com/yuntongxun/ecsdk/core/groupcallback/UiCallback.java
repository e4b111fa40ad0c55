/*
 * Declares the notices the meeting service pushes without a request; IMeetingService.setCallback
 * installs this receiver alongside RemoteCallback.
 */
package com.yuntongxun.ecsdk.core.groupcallback;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

/**
 * What the meeting service tells the caller unasked: meeting notifications and video ratio changes.
 */
public interface UiCallback {

    void onVideoRatioChanged(VideoRatio ratio) throws RemoteException;

    void onReceiveMeetingMsg(ECMeetingMsg msg) throws RemoteException;
}
