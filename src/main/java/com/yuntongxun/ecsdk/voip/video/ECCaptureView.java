package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;

/**
 * Shows the local camera.
 */
public class ECCaptureView extends SurfaceView {

    private int width;
    private int height;
    private int radio;
    private ECVoIPSetupManager.Rotate rotate;

    public ECCaptureView(Context context) {
        super(context);
    }

    public void setCaptureParams(int width, int height, int radio, ECVoIPSetupManager.Rotate rotate) {
        this.width = width;
        this.height = height;
        this.radio = radio;
        this.rotate = rotate;
    }
}
