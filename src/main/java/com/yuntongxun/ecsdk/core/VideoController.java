/*
 * Callers on any thread set the volatile inputs (views, media, running, need, reset) and then post
 * refresh to the main looper. Only refresh opens or releases the camera, so the camera field is
 * touched only on the main thread. The call callbacks track a single call id, which lets a resume
 * of that call keep its media while events for other calls are ignored. The camera the engine
 * chose is fetched from the conference service on every open.
 */
package com.yuntongxun.ecsdk.core;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.SurfaceView;
import android.view.TextureView;

import com.yuntongxun.ecsdk.core.groupcallback.ConferenceService;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.video.VideoFrameListener;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

import java.io.IOException;

/**
 * Camera capture of video calls. While a video call is answered and not paused, and capture is
 * needed, the camera that the engine chose shows its preview on the capture view and hands its
 * frames to the frame listener; otherwise the camera is released. The camera is handled on the
 * main thread.
 */
public class VideoController {

    private static final String TAG = Logger.getTag(VideoController.class);

    private final ConferenceService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile SurfaceView captureView;
    private volatile TextureView textureView;
    private volatile VideoFrameListener frameListener;
    /**
     * Starts true, so capture follows video and running until a caller turns it off.
     */
    private volatile boolean needCapture = true;
    /** The call answered last, until it ends. */
    private volatile String callId;
    /**
     * Set when a new call is answered or when the media switches; a resumed call keeps the value
     * it already had.
     */
    private volatile boolean video;
    /**
     * True from an answer or resume of the tracked call until that call is paused or ended.
     */
    private volatile boolean running;
    /** Reopen the camera at the next refresh. */
    private volatile boolean reset;
    /**
     * Not volatile, because it is read and written only in refresh and open, and both run on the
     * main thread.
     */
    private Camera camera;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Capture needs all three flags; for example, a video call that is answered and
            // running but has needCapture false captures nothing.
            boolean capture = video && running && needCapture;
            // A reset releases a running camera even while capture continues, so the block below
            // opens it again with the current views and the current camera choice.
            if (camera != null && (reset || !capture)) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            // Cleared even when no camera was open, because a later open reads the current views
            // anyway.
            reset = false;
            // An open is tried only when no camera is held; a failed open leaves camera null, and
            // the next posted refresh tries again.
            if (capture && camera == null) {
                open();
            }
        }
    };

    VideoController(ConferenceService service) {
        this.service = service;
    }

    /** Opens the chosen camera with its preview on the capture view; a device with no camera captures nothing. */
    private void open() {
        // With no camera present, camera stays null, and each later refresh that wants capture
        // tries again and logs this warning.
        if (Camera.getNumberOfCameras() == 0) {
            Logger.warn(TAG, "no camera to capture");
            return;
        }
        try {
            // The camera id is asked of the service on every open, so calling resetCapture after
            // the service's choice changes switches cameras.
            int id = service.getSelectedCamera();
            camera = Camera.open(id);
            // An ECOpenGlView capture view is never given the preview display; it falls through to
            // the texture view or to the detached texture.
            if (captureView != null && !(captureView instanceof ECOpenGlView)) {
                camera.setPreviewDisplay(captureView.getHolder());
            } else if (textureView != null && textureView.getSurfaceTexture() != null) {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            } else {
                // Frames only, for the listener's renderer.
                camera.setPreviewTexture(new SurfaceTexture(0));
            }
            // Size and orientation are read once here, so every frame from this camera reports the
            // values it was opened with.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // Read into a local once, so a concurrent setFrameListener(null) cannot clear
                    // it between the check and the call.
                    VideoFrameListener listener = frameListener;
                    if (listener != null) {
                        listener.onPreviewFrame(data, size.width, size.height, info.orientation);
                    }
                }
            });
            camera.startPreview();
        } catch (IOException | RemoteException | RuntimeException e) {
            // Catches the remote error from getSelectedCamera, the I/O error from setting the
            // preview target, and runtime errors such as those from Camera.open.
            Logger.error(TAG, e, "open camera");
            // A camera opened before the failure is released and cleared, so the device is not
            // held and the next refresh can retry.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /** A capture running on other views is reopened on these. */
    public void setCaptureView(SurfaceView view, TextureView texture) {
        // Passing the same views again posts nothing; new views force a reopen, which takes effect
        // only while capture is wanted.
        if (view != captureView || texture != textureView) {
            captureView = view;
            textureView = texture;
            reset = true;
            handler.post(refresh);
        }
    }

    public void setFrameListener(VideoFrameListener listener) {
        // Takes effect on the next preview frame; no refresh or reopen is needed.
        frameListener = listener;
    }

    public void setNeedCapture(boolean need) {
        needCapture = need;
        // Refresh is posted even when the value has not changed; with nothing different, refresh
        // leaves the camera as it is.
        handler.post(refresh);
    }

    /** Reopens the capture on the camera chosen now. */
    public void resetCapture() {
        reset = true;
        handler.post(refresh);
    }

    /** Binds the call's remote view to the call again. */
    public void refreshRemoteVideo() {
        try {
            // Only asks the service to rebind; the camera state here is untouched.
            service.setVideoView(true, false);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "refreshRemoteVideo");
        }
    }

    /** The call's media switched to video, or to voice. */
    public void setVideo(boolean isVideo) {
        // Switching to voice releases the camera at refresh, and switching back to video reopens
        // it if the call is running.
        video = isVideo;
        handler.post(refresh);
    }

    /** The call is answered or resumed; a newly answered call's media is video or voice. */
    public void onCallAnswered(String id, boolean isVideo) {
        // id must not be null. A resume of the tracked call keeps its media, so onCallAnswered(id,
        // false) after a video answer of the same id still captures. Only a different id, or any
        // id after the tracked call has ended, takes isVideo.
        if (!id.equals(callId)) {
            callId = id;
            video = isVideo;
        }
        running = true;
        handler.post(refresh);
    }

    /** The answered call is paused, or it has ended; another call's end changes nothing. */
    public void onCallStopped(String id, boolean ended) {
        // Events for other calls, or events that arrive while no call is tracked, change nothing
        // and post nothing.
        if (callId == null || !callId.equals(id)) {
            return;
        }
        // Only an end forgets the id, so a pause followed by an answer of the same id resumes with
        // the earlier media.
        if (ended) {
            callId = null;
        }
        running = false;
        handler.post(refresh);
    }
}
