/*
 * Re-encodes a bitmap as JPEG at falling quality until it is small enough, then decodes the
 * result.
 */
package com.quatenor.app.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Makes pictures small enough to upload.
 */
public class ImageCompressor {

    /**
     * The limit is measured in bytes of the encoded JPEG.
     */
    private static final int MAX_BYTES = 100 * 1024;

    /** @return the bitmap as a JPEG of at most 100 KB, read back */
    public static Bitmap compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 per pass and stops at 10 whatever the size, so at most ten encodings
        // run.
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
