/*
 * Extends VideoRender with binding to a SurfaceView and the RenderRegistry it belongs to; the
 * nested listener declares no methods.
 */
package com.yuntongxun.ecsdk.core.video;

import android.view.SurfaceView;

/**
 * A renderer that draws into a SurfaceView.
 */
public interface RenderSurface extends VideoRender {

    /** Told when a renderer's surface changes. */
    interface RenderCallbackListener {
    }

    void bindView(SurfaceView view, RenderRegistry registry);
}
