package com.yuntongxun.ecsdk.core;

import android.os.IBinder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.yuntongxun.ecsdk.core.video.VideoFrameListener;

/**
 * Camera capture of video calls. Capture needs the media engine, absent from this build, so the
 * views and listener are only kept.
 */
public class VideoController {

    private final IBinder service;
    private SurfaceView captureView;
    private TextureView textureView;
    private VideoFrameListener frameListener;
    private boolean needCapture = true;

    VideoController(IBinder service) {
        this.service = service;
    }

    public void setCaptureView(SurfaceView view, TextureView texture) {
        captureView = view;
        textureView = texture;
    }

    public void setFrameListener(VideoFrameListener listener) {
        frameListener = listener;
    }

    public void setNeedCapture(boolean need) {
        needCapture = need;
    }

    public void resetCapture() {
    }

    public void refreshRemoteVideo() {
    }
}
