package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;

/**
 * Shows the local camera; capture needs the media engine, absent from this build.
 */
public class ECCaptureView extends SurfaceView {

    public ECCaptureView(Context context) {
        super(context);
    }

    public void setCaptureParams(int width, int height, int radio, ECVoIPSetupManager.Rotate rotate) {
    }
}
