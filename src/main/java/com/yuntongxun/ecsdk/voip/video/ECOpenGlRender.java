/*
 * Draws NV21 camera frames with OpenGL ES 2 on a GLSurfaceView. The capture side calls
 * renderCapture from any thread; it copies the frame under the object's lock and asks for a draw.
 * The view's GL thread builds the program and two textures in onSurfaceCreated. Then onDrawFrame
 * uploads the Y plane and the interleaved VU plane under the same lock, and the fragment shader
 * converts them to RGB. The program field is set last, and it is what tells renderCapture that
 * drawing can happen.
 */
package com.yuntongxun.ecsdk.voip.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.yuntongxun.ecsdk.core.video.VideoRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2 renderer of an ECOpenGlView: draws the latest camera frame (NV21) it is given,
 * turned by the frame's rotation. Where the host has no OpenGL ES 2 the view never runs it, and
 * frames are only kept.
 */
public class ECOpenGlRender implements VideoRender, GLSurfaceView.Renderer {

    /**
     * Passes each corner's clip-space position through unchanged and hands its texture coordinate
     * to the fragment shader as v.
     */
    private static final String VERTEX = "attribute vec4 pos; attribute vec2 tex; varying vec2 v;"
            + " void main() { gl_Position = pos; v = tex; }";
    /** NV21: a full-size Y plane, then interleaved V and U at half size. */
    private static final String FRAGMENT = "precision mediump float; varying vec2 v;"
            + " uniform sampler2D y; uniform sampler2D vu; void main() {"
            + " float l = texture2D(y, v).r; vec4 c = texture2D(vu, v);"
            + " float r = c.r - 0.5; float b = c.a - 0.5;"
            + " gl_FragColor = vec4(l + 1.402 * r, l - 0.344 * b - 0.714 * r, l + 1.772 * b, 1.0); }";
    /** The quad's corners, going round: bottom left, bottom right, top right, top left. */
    private static final float[] CORNERS = {-1, -1, 1, -1, 1, 1, -1, 1};
    /**
     * Pairs with CORNERS by index, with t flipped: the quad's bottom left samples (0,1). The
     * frame's first row is uploaded as texture row t=0, so the image's top row lands at the top of
     * the screen.
     */
    private static final float[] TEX_CORNERS = {0, 1, 1, 1, 1, 0, 0, 0};
    /** The corners in strip order. */
    private static final int[] STRIP = {0, 1, 3, 2};

    private final GLSurfaceView view;
    /**
     * The latest frame copy, guarded by this. It is null before the first frame and after delete,
     * and onDrawFrame then only clears the screen.
     */
    private byte[] frame;
    /**
     * width, height and rotation belong to frame and are only written together with it under the
     * lock, so a draw never mixes one frame's size with another frame's bytes.
     */
    private int width;
    private int height;
    private int rotation;
    /** The drawing program, once the view's GL thread made it; 0 where GL never runs. */
    private volatile int program;
    /**
     * Index 0 holds the Y plane on texture unit 0, and index 1 holds the VU plane on unit 1.
     */
    private final int[] textures = new int[2];

    /**
     * The view is kept only for requestRender. In RENDERMODE_WHEN_DIRTY, that call is what makes a
     * new frame appear.
     */
    ECOpenGlRender(GLSurfaceView view) {
        this.view = view;
    }

    /** Keeps a copy of the frame and asks the view to draw it, once it draws. */
    public void renderCapture(byte[] data, int width, int height, int length, int rotation) {
        // The buffer is reused while the length stays the same and is reallocated when it changes.
        // data must hold at least length bytes, or arraycopy throws before anything is replaced.
        synchronized (this) {
            if (frame == null || frame.length != length) {
                frame = new byte[length];
            }
            System.arraycopy(data, 0, frame, 0, length);
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }
        // Checked outside the lock because program is volatile. Before the GL thread has built the
        // program, no render is requested, but the frame is still kept.
        if (program != 0) {
            view.requestRender();
        }
    }

    /**
     * Drops the kept frame under the lock; later draws find null and leave only the cleared
     * surface.
     */
    @Override
    public synchronized void delete() {
        frame = null;
    }

    /**
     * Runs on the GL thread each time the surface's context is created. The textures and program
     * are per context, so they are rebuilt here instead of being kept from an earlier surface.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int made = GLES20.glCreateProgram();
        GLES20.glAttachShader(made, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(made, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(made);
        // Linear filtering with no mipmaps and CLAMP_TO_EDGE is what OpenGL ES 2 needs to sample
        // textures whose sides are not powers of two, such as a 640x480 frame.
        GLES20.glGenTextures(2, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Assigned only after the textures are set up, so renderCapture cannot request a draw that
        // would bind textures that do not exist yet.
        program = made;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // The quad covers the whole viewport, so the frame is stretched to the surface and its
        // aspect ratio is not kept.
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Four vertices of x, y, s, t, giving 16 floats. This layout is why the stride later is 16
        // bytes.
        float[] quad = new float[16];
        synchronized (this) {
            if (frame == null) {
                return;
            }
            // Integer division counts quarter turns, so 90 gives 1 and 270 gives 3. A rotation
            // that is not a multiple of 90 is truncated, so 100 counts as one turn.
            int turn = rotation / 90;
            for (int i = 0; i < 4; i++) {
                // STRIP visits bottom left, bottom right, top left, top right. For a triangle
                // strip that order makes two triangles that together cover the quad.
                int corner = STRIP[i];
                // Rotation moves the texture corners around the fixed screen corners. With turn 1,
                // the screen's bottom left takes texture corner 1 (1,1), bottom right takes (1,0),
                // top left takes (0,1) and top right takes (0,0).
                int texCorner = (corner + turn) % 4;
                quad[i * 4] = CORNERS[corner * 2];
                quad[i * 4 + 1] = CORNERS[corner * 2 + 1];
                quad[i * 4 + 2] = TEX_CORNERS[texCorner * 2];
                quad[i * 4 + 3] = TEX_CORNERS[texCorner * 2 + 1];
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // The Y plane is the first width*height bytes, uploaded as a one-byte luminance
            // texture. The upload stays inside the lock so that renderCapture cannot overwrite
            // frame halfway through.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, 0, width * height));
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
            // The VU plane is half size in each direction, with two bytes per texel.
            // LUMINANCE_ALPHA puts V into .r and U into .a, which is what the fragment shader
            // reads. For 640x480, this is 320x240 texels starting at byte 307200 and running
            // 153600 bytes; slice makes the buffer begin there.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(frame, width * height, width * height / 2).slice());
        }
        // The sampler uniforms are set again on every draw: y reads unit 0 and vu reads unit 1,
        // matching the two glActiveTexture calls above.
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "y"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "vu"), 1);
        // Client-side vertex arrays must be direct buffers in native byte order; a wrapped float[]
        // would not do.
        FloatBuffer buffer = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(quad);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int tex = GLES20.glGetAttribLocation(program, "tex");
        buffer.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, buffer);
        // Starting at float 2 with the same 16-byte stride gives each vertex's s, t, while
        // position 0 gives its x, y.
        buffer.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
