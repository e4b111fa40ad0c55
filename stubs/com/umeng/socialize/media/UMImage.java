package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK: the image of a share, a drawable or an address.
 */
public class UMImage {

    public final int drawable;
    public final String url;

    public UMImage(Context context, int drawable) {
        this.drawable = drawable;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.drawable = 0;
        this.url = url;
    }
}
