package com.quatenor.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoThumbnails {
    public static Bitmap createThumbnail(String path) {

        Class<?> mediaMetadataRetrieverClass = null;
        Object mediaMetadataRetriever = null;
        Method method_setDataSource;
        Method method_getFrameAtTime;
        Method method_release;

        try {
            mediaMetadataRetrieverClass = Class.forName("android.media.MediaMetadataRetriever");
            mediaMetadataRetriever = mediaMetadataRetrieverClass.newInstance();

            method_setDataSource = mediaMetadataRetrieverClass.getMethod("setDataSource", String.class);
            method_setDataSource.invoke(mediaMetadataRetriever, path);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                //*2.3及以前使用captureFrame方法


                Method method_captureFrame = mediaMetadataRetrieverClass.getMethod("captureFrame");
                Bitmap bitmap = (Bitmap) method_captureFrame.invoke(mediaMetadataRetriever);
                return bitmap;
            } else {
                //*2.3以上先取内嵌图片，没有时使用getFrameAtTime方法

                Method method_getEmbeddedPicture = mediaMetadataRetrieverClass.getMethod("getEmbeddedPicture");
                byte[] data = (byte[]) method_getEmbeddedPicture.invoke(mediaMetadataRetriever);
                if (data != null) {
                    Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (thumb != null) {
                        return thumb;
                    }
                }

                method_getFrameAtTime = mediaMetadataRetrieverClass.getMethod("getFrameAtTime");
                Bitmap bitmap = (Bitmap) method_getFrameAtTime.invoke(mediaMetadataRetriever);
                return bitmap;
            }
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } catch (InstantiationException e) {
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
                if (mediaMetadataRetriever != null && mediaMetadataRetrieverClass != null) {
                    method_release = mediaMetadataRetrieverClass.getMethod("release");
                    method_release.invoke(mediaMetadataRetriever);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
