/*
 * Shows one image full screen in a zoomable photo view and closes when the photo is tapped. The
 * source comes from intent extras. An image string is shown as a contact avatar when a contact id
 * is present, fetched through the image loader when it starts with http, and decoded as a local
 * file path otherwise. Without an image string, the avatar of a NewFriend parcel is shown instead.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.quatenor.app.R;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.common.utils.FileUtils;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.photoview.PhotoView;
import com.quatenor.app.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.quatenor.app.util.ImageOptions;

import java.io.File;

public class ImageShowerActivity extends Activity {
    private Intent launchIntent;
    private PhotoView photoView;

    private NewFriend newFriend;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_activity);
        photoView = (PhotoView) findViewById(R.id.image);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.getStringExtra("image") != null) {

            // A contact id takes precedence over the http check; the image string is passed as
            // both of the first two arguments.
            if (intent.getStringExtra("ContactInfo_ID") != null) {
                AvatarLoader.loadContactAvatar(intent.getStringExtra("image"), intent.getStringExtra("image"), photoView, intent.getStringExtra("ContactInfo_ID"));
            } else if (intent.getStringExtra("image").startsWith("http")) {
                ImageLoader.getInstance().displayImage(intent.getStringExtra("image"), photoView, ImageOptions.getDefaultOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On success the disk-cached file is preferred and shown by URI, so the
                        // view decodes the file itself; the loader's bitmap is used only when the
                        // cache has no entry.
                        File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                        if (file != null) {
                            photoView.setImageURI(Uri.fromFile(file));
                        } else {
                            photoView.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                // Any other string is treated as a file path and decoded without sampling options;
                // a failed decode yields a null bitmap.
                photoView.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("image")));
            }
        } else {
            showFriendAvatar(intent);
        }
    }

    private void showFriendAvatar(Intent intent) {
        // Nothing is shown when the parcel is absent.
        newFriend = intent.getParcelableExtra("newfriend");
        if (newFriend == null) {
            return;
        }
        String heading = newFriend.getHeading();
        // An empty heading falls back to the launcher icon.
        if (TextUtils.isEmpty(heading)) {
            photoView.setImageResource(R.drawable.ic_launcher);
            return;
        }
        // Checks run in order: an http heading loads remotely, an existing local file is decoded
        // directly, and anything else falls back to the friend's thumbnail through the same avatar
        // loader.
        if (newFriend.getHeading().startsWith("http")) {
            AvatarLoader.loadFriendAvatar(heading, photoView, newFriend);
        } else if (FileUtils.fileExists(heading)) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(newFriend.getHeading()));
        } else {
            AvatarLoader.loadFriendAvatar(newFriend.getThumbimg(), photoView, newFriend);
        }
    }

}
