/*
 * Wraps a RecyclerAdapter row with chained setters. Each setter looks its view up by id anew, with
 * no cache, and images load through the shared ImageLoader with the avatar display options.
 */
package com.quatenor.app.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.util.ImageOptions;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of a RecyclerAdapter.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) itemView.findViewById(id)).setText(text);
        return this;
    }

    /** Loads the image at the url, or the server path, into the image view. */
    public ViewHolder setImage(int id, String url) {
        // A relative path gets the base URL in front; null and anything starting with "http" pass
        // unchanged. This uses the avatar options, where BaseListAdapter's holder uses the default
        // ones.
        ImageLoader.getInstance().displayImage(url == null || url.startsWith("http") ? url : ApiUrls.getBaseUrl() + url,
                (ImageView) itemView.findViewById(id), ImageOptions.getAvatarOptions());
        return this;
    }

    public ViewHolder setImageResource(int id, int drawable) {
        ((ImageView) itemView.findViewById(id)).setImageResource(drawable);
        return this;
    }
}
