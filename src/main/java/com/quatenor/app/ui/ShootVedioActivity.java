/*
 * Records a video to a new MP4 file under AppStorage.getStorageDir. The camera is opened in
 * onResume and released in onPause. Once the surface exists it shows the camera's preview.
 * startRecording unlocks the camera and hands it to a MediaRecorder; stopRecording locks it back,
 * sets the result and finishes. A recorder still running when the screen pauses is released, and
 * no result is set.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.util.AppStorage;

import java.io.File;
import java.io.IOException;

/**
 * Records a short video with the camera. The first tap on the button starts recording, the
 * second stops it and returns the file's path under "path".
 */
public class ShootVedioActivity extends ECSuperActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private Button shootButton;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Set when recording starts and returned as the result when it stops.
     */
    private String path;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shoot_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, getString(R.string.video_record), this);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        shootButton = (Button) findViewById(R.id.btn_shoot);
        shootButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the first back-facing camera on every resume, since onPause released the previous
        // one.
        camera = Camera.open();
    }

    @Override
    protected void onPause() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // Released on every pause so that other apps can use the camera; onResume opens it again.
        camera.release();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // If the display cannot be set, only a message is shown and no preview runs.
            ToastUtil.show(R.string.video_camera_fail);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_shoot:
                // A null recorder means nothing is recording, so this one button toggles between
                // start and stop.
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
        }
    }

    private void startRecording() {
        // The current time in the name gives each recording its own file, for example video_
        // followed by the millisecond count and .mp4.
        path = new File(AppStorage.getStorageDir(), "video_" + System.currentTimeMillis() + ".mp4").getPath();
        // MediaRecorder can drive the camera only after this process unlocks it; it is locked
        // again after a stop or a failed start.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder requires this order: the sources, then the output format, then the size
        // and encoders, then the output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoSize(640, 480);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(path);
        // Keeps the preview on the same surface while recording.
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
            shootButton.setText(R.string.video_record_stop);
        } catch (IOException e) {
            // The recorder is dropped and the camera locked, so the next tap tries a fresh start.
            recorder.release();
            recorder = null;
            camera.lock();
            ToastUtil.show(R.string.video_camera_fail);
        }
    }

    private void stopRecording() {
        // The path is returned only after stop, once the recorder has finished with the file.
        recorder.stop();
        recorder.release();
        recorder = null;
        camera.lock();
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        finish();
    }
}
