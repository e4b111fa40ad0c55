/*
 * Holds stateless helpers for avatar pictures. readPictureDegree reads the rotation stored in a
 * picture's EXIF tag, and rotateBitmap applies that rotation to a bitmap. startPhotoZoom sends the
 * picture to the system crop activity, whose result comes back to the calling activity's
 * onActivityResult under REQUEST_CROP.
 */
package com.quatenor.app.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Steps of getting a picture from the camera or gallery: turning it upright and cropping it.
 */
public class PhotoHelper {

    /** The request code of the crop, whose result carries the cropped bitmap as "data". */
    public static final int REQUEST_CROP = 3;

    /**
     * A single instance, created when the class loads; it holds no state.
     */
    private static final PhotoHelper instance = new PhotoHelper();

    public static PhotoHelper getInstance() {
        return instance;
    }

    /** @return the degrees the camera's picture is turned by, from its EXIF data */
    public int readPictureDegree(String path) {
        try {
            // A picture with no orientation tag reads as ORIENTATION_NORMAL and gives 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also give 0, so only rotations are undone,
                // not mirror images.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** @return the bitmap turned by the degrees; null for no bitmap */
    public Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Degree 0 returns the same object rather than a copy, so callers cannot count on getting
        // a new bitmap.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering is on. A 400 x 300 bitmap turned by 90 degrees comes back as 300 x 400, and
        // the input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Opens the system's cropper on the picture for a square 200 x 200 avatar. */
    public void startPhotoZoom(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // Asks for the cropped bitmap in the result's extras instead of a file, which is why the
        // result is read as "data".
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
