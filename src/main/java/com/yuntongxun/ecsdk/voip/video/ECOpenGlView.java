/*
 * A GLSurfaceView that draws through its own ECOpenGlRender, but only when the device reports
 * OpenGL ES 2 or later. Otherwise it stays a plain surface with no renderer. Frames passed to the
 * renderer are still kept, but nothing is drawn.
 */
package com.yuntongxun.ecsdk.voip.video;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * A video view drawn with OpenGL ES 2 by its ECOpenGlRender. Where the host has no OpenGL ES 2,
 * as under the test host, it is a plain surface and nothing is drawn.
 */
public class ECOpenGlView extends GLSurfaceView {

    private final ECOpenGlRender renderer = new ECOpenGlRender(this);

    public ECOpenGlView(Context context) {
        super(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0.
        if (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000) {
            setEGLContextClientVersion(2);
            setRenderer(renderer);
            // Frames are drawn only when renderCapture calls requestRender, not continuously.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
    }

    public ECOpenGlRender getRenderer() {
        return renderer;
    }

    /**
     * Tests only the view's type, so it is true even for an ECOpenGlView on a device where no
     * renderer was set.
     */
    public static boolean UseOpenGL2(View view) {
        return view instanceof ECOpenGlView;
    }
}
