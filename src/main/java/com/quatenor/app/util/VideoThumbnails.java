/*
 * Builds a Bitmap preview of the media file at path by driving MediaMetadataRetriever through
 * reflection. The retriever is created and pointed at path, then asked for a picture, and the
 * finally block always releases it. Every failure returns null instead of throwing.
 */
package com.quatenor.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoThumbnails {
    public static Bitmap createThumbnail(String path) {

        // Declared outside the try so the finally block can release whatever was created.
        Class<?> mediaMetadataRetrieverClass = null;
        Object mediaMetadataRetriever = null;
        Method setDataSourceMethod;
        Method getFrameAtTimeMethod;
        Method releaseMethod;

        try {
            mediaMetadataRetrieverClass = Class.forName("android.media.MediaMetadataRetriever");
            mediaMetadataRetriever = mediaMetadataRetrieverClass.newInstance();

            setDataSourceMethod = mediaMetadataRetrieverClass.getMethod("setDataSource", String.class);
            setDataSourceMethod.invoke(mediaMetadataRetriever, path);

            // API level 9 and below read a frame with captureFrame.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                //*2.3及以前使用captureFrame方法


                Method captureFrameMethod = mediaMetadataRetrieverClass.getMethod("captureFrame");
                return (Bitmap) captureFrameMethod.invoke(mediaMetadataRetriever);
            } else {
                //*2.3以上先取内嵌图片，没有时使用getFrameAtTime方法

                Method getEmbeddedPictureMethod = mediaMetadataRetrieverClass.getMethod("getEmbeddedPicture");
                // Embedded cover art is preferred. Missing art, or bytes that fail to decode, fall
                // through to reading a frame.
                byte[] data = (byte[]) getEmbeddedPictureMethod.invoke(mediaMetadataRetriever);
                if (data != null) {
                    Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (thumb != null) {
                        return thumb;
                    }
                }

                // The no-argument getFrameAtTime lets the retriever pick the frame, and it may
                // return null.
                getFrameAtTimeMethod = mediaMetadataRetrieverClass.getMethod("getFrameAtTime");
                return (Bitmap) getFrameAtTimeMethod.invoke(mediaMetadataRetriever);
            }
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } catch (InstantiationException e) {
            // Reflection failures are logged. IllegalArgumentException and other runtime
            // exceptions, such as one from setDataSource on an unusable path, return null without
            // logging.
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (InvocationTargetException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (ClassNotFoundException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (NoSuchMethodException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } catch (IllegalAccessException e) {
            Log.e("TAG", "createVideoThumbnail", e);
        } finally {
            try {
                // Release errors are swallowed so they cannot replace the bitmap already being
                // returned.
                if (mediaMetadataRetriever != null && mediaMetadataRetrieverClass != null) {
                    releaseMethod = mediaMetadataRetrieverClass.getMethod("release");
                    releaseMethod.invoke(mediaMetadataRetriever);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
