/*
 * Image view whose display matrix is driven by a PhotoViewAttacher created in the constructor.
 * Every new image resets the zoom, and every size change refits the photo. The scale type is fixed
 * to MATRIX, so what the attacher sets is what the view draws.
 */
package com.quatenor.app.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its photo fitted to it, to be zoomed and moved by the user's
 * gestures (PhotoViewAttacher).
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for the attacher's setImageMatrix calls to take effect.
        setScaleType(ScaleType.MATRIX);
        // The attacher sets itself as this view's touch listener, so another listener set later
        // replaces the gestures.
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call setImageDrawable before attacher is assigned, hence the
        // null check here only.
        if (attacher != null) {
            attacher.reset();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        attacher.reset();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        attacher.reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // apply does nothing until the view has a width, so this is where a photo set earlier
        // first gets fitted.
        attacher.apply();
    }
}
