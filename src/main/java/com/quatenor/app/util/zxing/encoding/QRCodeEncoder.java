/*
 * Renders a string as a QR code bitmap with ZXing, optionally centres a logo on it, and saves the
 * result as a PNG file. Encoding and file errors come back as false instead of as exceptions.
 */
package com.quatenor.app.util.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code images with ZXing.
 */
public class QRCodeEncoder {

    /**
     * Encodes the content as a QR code of the size with the logo, if any, in its middle, and writes
     * it as PNG to the file.
     *
     * @return false when the content can't be encoded or the file not written
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // High error correction, so that the code still reads under the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module leaves more of the image to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE,
                    width, height, hints);
            // Each set module becomes opaque black and each clear one opaque white, row by row at
            // index y*width+x. At width 300, for example, the point (2,1) is index 302.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            // A bitmap built from a pixel array is immutable, so the copy gives a mutable one that
            // the Canvas can draw the logo onto.
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .copy(Bitmap.Config.ARGB_8888, true);
            if (logo != null) {
                // The logo is scaled into a centred square one fifth of the smaller side. For
                // 400×400, size is 80 and the rectangle is (160,160,240,240).
                int size = Math.min(width, height) / 5;
                Rect target = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
                new Canvas(bitmap).drawBitmap(logo, null, target, null);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            // The result of compress is returned as is, so a bitmap that could not be encoded
            // gives false. A file that cannot be opened throws IOException, which also gives
            // false.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return written;
        } catch (WriterException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
