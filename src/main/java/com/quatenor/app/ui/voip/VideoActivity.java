/*
 * Plays one video full screen. A VideoView built in code is the whole content, a MediaController
 * gives play, pause and seeking, and playback starts in onCreate with the path from the intent.
 */
package com.quatenor.app.ui.voip;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quatenor.app.ui.MyVideoRecordActivity;

/**
 * Plays the video file given under MyVideoRecordActivity.EXTRA_VIDEO_PATH, with the player's
 * controls.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(MyVideoRecordActivity.EXTRA_VIDEO_PATH));
        videoView.start();
    }
}
