package com.quatenor.app.image;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.ui.contact.ECContacts;

/**
 * Loads avatars through the image loader. The server gives paths relative to its base address.
 */
public class AvatarLoader {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Starts loading a contact's avatar into the image loader's cache. */
    public static void load(ECContacts contact) {
        final String url = toUrl(contact.getHeadimg());
        if (url != null) {
            // The image loader takes requests on the main thread only.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().loadImage(url, null);
                }
            });
        }
    }

    static String toUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path.startsWith("http") ? path : ApiUrls.getBaseUrl() + path;
    }
}
