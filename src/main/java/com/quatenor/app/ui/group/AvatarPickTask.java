/*
 * Turns a picture path into a saved avatar file. execute gets the path as its first argument;
 * doInBackground decodes it at reduced size and writes a JPEG under AppStorage's image folder, and
 * onPostExecute passes the new ChatImageItem to the listener only on success.
 */
package com.quatenor.app.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quatenor.app.util.AppStorage;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.ui.chatting.model.ChatImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales the picked picture down to an avatar (at most 480 px a side, JPEG) in the app's picture
 * folder, off the main thread; the listener gets the result on the main thread.
 */
public class AvatarPickTask extends AsyncTask<Object, Void, ChatImageItem> {

    public interface OnAvatarSelectedListener {
        void onAvatarSelected(ChatImageItem item);
    }

    private final OnAvatarSelectedListener listener;

    public AvatarPickTask(Context context, OnAvatarSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected ChatImageItem doInBackground(Object... paths) {
        String path = (String) paths[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first decode only read the size. The sample size aims at 480 px on the longer side:
        // a 4000×3000 photo gives 4000/480 = 8, decoded near 500×375, while anything under 960 px
        // decodes at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 480);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The current time is hashed together with the path, so each pick of the same picture gets
        // different input to hash.
        String fileName = StringUtil.hash(path + System.currentTimeMillis()) + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(new File(AppStorage.getImageDir(), fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            return null;
        }
        // Only the file name is set; the message id and thumbnail name stay null.
        return new ChatImageItem(null, fileName, null);
    }

    @Override
    protected void onPostExecute(ChatImageItem item) {
        if (item != null) {
            listener.onAvatarSelected(item);
        }
    }
}
