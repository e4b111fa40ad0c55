/*
 * Turns avatar paths from the server into full addresses and hands them to Universal Image Loader,
 * either prefetching into its cache or displaying into a view with the shared avatar options.
 * Group avatars are instead decoded straight from a stored local file. toUrl is the one place
 * where relative paths meet the base address from ApiUrls, and it gives null for an empty path.
 */
package com.quatenor.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.util.ImageOptions;

import java.io.File;

/**
 * Loads avatars through the image loader. The server gives paths relative to its base address.
 */
public class AvatarLoader {

    /**
     * Bound to the main looper, so posted work runs on the interface thread whichever thread calls
     * load.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Starts loading a contact's avatar into the image loader's cache. */
    public static void load(ECContacts contact) {
        // The address is built on the caller's thread and only the loader call is posted; no
        // avatar path means nothing is posted.
        final String url = toUrl(contact.getHeadimg());
        if (url != null) {
            // The image loader takes requests on the main thread only.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // With a null listener the image only lands in the loader's caches.
                    ImageLoader.getInstance().loadImage(url, null);
                }
            });
        }
    }

    /**
     * Shows a contact's avatar: the path, or the thumbnail when there is no path.
     *
     * @param contactId the contact the avatar belongs to
     */
    public static void loadContactAvatar(String path, String thumb, ImageView view, String contactId) {
        // An empty path falls back to the thumbnail.
        ImageLoader.getInstance().displayImage(toUrl(TextUtils.isEmpty(path) ? thumb : path), view,
                ImageOptions.getAvatarOptions());
    }

    /** Shows the avatar of the friend request's sender. */
    public static void loadFriendAvatar(String path, ImageView view, NewFriend friend) {
        ImageLoader.getInstance().displayImage(toUrl(path), view, ImageOptions.getAvatarOptions());
    }

    /** @return the group's stored avatar as far as it is a local file, or null */
    public static Bitmap getBitmap(String groupId) {
        MyEcGroup group = GroupDao.getGroup(groupId);
        String img = group == null ? null : group.getGroupImg();
        // A missing group, no image or a path that is not a file all give null, as does decodeFile
        // when it cannot decode the image.
        return img != null && new File(img).isFile() ? BitmapFactory.decodeFile(img) : null;
    }

    static String toUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Anything starting with "http", https included, is used unchanged; other paths are
        // appended to the base address with no separator added.
        return path.startsWith("http") ? path : ApiUrls.getBaseUrl() + path;
    }
}
