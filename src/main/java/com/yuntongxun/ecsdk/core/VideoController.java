package com.yuntongxun.ecsdk.core;

import android.os.IBinder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.yuntongxun.ecsdk.core.video.VideoFrameListener;

/**
 * Camera capture of video calls. Capture needs the media engine, absent from this build, and the
 * service reports no video support, so nothing creates one yet.
 */
public class VideoController {

    private final IBinder service;

    VideoController(IBinder service) {
        this.service = service;
    }

    public void setCaptureView(SurfaceView view, TextureView texture) {
    }

    public void setFrameListener(VideoFrameListener listener) {
    }

    public void setNeedCapture(boolean need) {
    }

    public void resetCapture() {
    }

    public void refreshRemoteVideo() {
    }
}
