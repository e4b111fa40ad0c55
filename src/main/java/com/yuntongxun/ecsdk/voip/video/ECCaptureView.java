/*
 * A bare SurfaceView for the local preview. setCaptureParams accepts size, radio and rotation but
 * has an empty body, so nothing it is passed changes the view.
 */
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;

/**
 * Shows the local camera's preview, which VideoController puts on it; the capture parameters are
 * the engine's choice, so the view keeps none.
 */
public class ECCaptureView extends SurfaceView {

    public ECCaptureView(Context context) {
        super(context);
    }

    public void setCaptureParams(int width, int height, int radio, ECVoIPSetupManager.Rotate rotate) {
    }
}
