/*
 * Factories of Universal Image Loader display options. All of them cache in memory and on disk and
 * differ only in the placeholder drawable. Each call builds a new options object.
 */
package com.quatenor.app.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quatenor.app.R;

/**
 * Display options of the image loader: cached in memory and on disk.
 */
public class ImageOptions {

    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** The drawable while loading, for an empty address and when loading fails. */
    public static DisplayImageOptions forResource(int drawable) {
        // Sets the same drawable for the loading, failure and empty-address states. forResource
        // and getDisplayOptions therefore give equal options for the same drawable.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(drawable).showImageOnFail(drawable).showImageForEmptyUri(drawable).build();
    }

    /** Avatars: the gray head while loading and when loading fails. */
    public static DisplayImageOptions getAvatarOptions() {
        // The gray person drawable covers all three states, so an avatar slot never shows blank.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.icon_touxiang_persion_gray)
                .showImageOnFail(R.drawable.icon_touxiang_persion_gray)
                .showImageForEmptyUri(R.drawable.icon_touxiang_persion_gray).build();
    }

    /** The given image while loading and when loading fails. */
    public static DisplayImageOptions getDisplayOptions(int defaultImage) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(defaultImage).showImageOnFail(defaultImage)
                .showImageForEmptyUri(defaultImage).build();
    }
}
