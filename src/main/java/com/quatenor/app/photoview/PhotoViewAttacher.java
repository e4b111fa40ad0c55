/*
 * Takes over an image view's touches and feeds each one to a scale detector and a gesture
 * detector, which both change one shared matrix, zoom. apply builds a fresh matrix that fits and
 * centres the whole drawable in the view, then adds zoom after it and sets the result on the view.
 * As a result, zoom holds only the user's pinch, double tap and drag on top of the fit. zoomBy
 * keeps the scale between 1 and MAX_SCALE, while a drag moves the photo by the raw scroll
 * distance.
 */
package com.quatenor.app.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an image view zoom and pan: pinch to zoom (1x to 4x), double tap to zoom in or back,
 * drag to move, and a single tap on the photo reported to the OnPhotoTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /** Told of a single tap on the photo, at x and y as fractions of its width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    /**
     * Holds only the user's zoom and pan relative to the fitted photo; the identity matrix means
     * the whole photo as fitted.
     */
    private final Matrix zoom = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setOnTouchListener(this);
        scaleGestures = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The rect comes from the matrix the view currently draws with, so the fractions
                // follow the zoom and pan.
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Example: a rect from x 100 to 500 and a tap at x 300 gives (300 - 100) / 400
                    // = 0.5.
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1x the factor 1/scale returns to 1x (at 3x it is 1/3); at 1x it doubles to
                // 2x around the tap point.
                zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // move the photo with the finger.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public float getScale() {
        // Only MSCALE_X is read, because zoom is only ever scaled by equal factors on both axes.
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Back to the whole photo fitted in the view. */
    public void reset() {
        zoom.reset();
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, and returning true keeps this view receiving the rest of
        // the gesture.
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float x, float y) {
        // The target scale is clamped first and the factor recomputed from it: at 3x a pinch
        // factor of 2 aims at 6x, clamps to 4x, and the applied factor becomes 4/3.
        float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = scale / getScale();
        zoom.postScale(factor, factor, x, y);
        apply();
    }

    /** The photo's place on the view, or null without a photo. */
    private RectF getDisplayRect() {
        if (imageView.getDrawable() == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, imageView.getDrawable().getIntrinsicWidth(),
                imageView.getDrawable().getIntrinsicHeight());
        // Mapping the drawable's own bounds through the image matrix gives its place on screen,
        // including both the fit and the zoom.
        imageView.getImageMatrix().mapRect(rect);
        return rect;
    }

    /** Shows the photo fitted in the view, then zoomed and moved. */
    void apply() {
        // With no drawable, or before layout gives the view a width, there is nothing to fit and
        // the view's matrix is left as it is.
        if (imageView.getDrawable() == null || imageView.getWidth() == 0) {
            return;
        }
        Matrix fit = new Matrix();
        // CENTER keeps the aspect ratio, so the whole photo fits inside the view and is centred in
        // it.
        fit.setRectToRect(new RectF(0, 0, imageView.getDrawable().getIntrinsicWidth(),
                        imageView.getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        // The zoom is applied after the fit, so it works in view coordinates, which match the
        // touch focus points passed to postScale.
        fit.postConcat(zoom);
        imageView.setImageMatrix(fit);
    }
}
