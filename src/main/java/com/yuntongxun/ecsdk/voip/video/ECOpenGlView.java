package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

/**
 * A video view drawn with OpenGL.
 */
public class ECOpenGlView extends SurfaceView {

    private final ECOpenGlRender renderer = new ECOpenGlRender();

    public ECOpenGlView(Context context) {
        super(context);
    }

    public ECOpenGlRender getRenderer() {
        return renderer;
    }

    public static boolean UseOpenGL2(View view) {
        return view instanceof ECOpenGlView;
    }
}
