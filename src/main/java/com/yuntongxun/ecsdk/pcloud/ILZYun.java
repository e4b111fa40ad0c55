/*
 * Declares two calls: one turns delivery of captured media data to a listener on or off, with an
 * encoded flag, and one moves a call's video to a new Rect.
 */
package com.yuntongxun.ecsdk.pcloud;

import android.graphics.Rect;

/**
 * Capture data and the video's destination.
 */
public interface ILZYun {

    /** Receives the captured media data. */
    interface OnMediaDataCallBackListener {
    }

    void setCaptureDataCallbackEnabled(boolean enabled, boolean encoded, OnMediaDataCallBackListener listener);

    void changeDestRect(String callId, Rect rect);
}
