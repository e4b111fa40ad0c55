/*
 * Holds no state except isFastClick's last tap time, a static field shared by all callers. The
 * file helpers each stand alone and report failure by null or 0 rather than by exceptions, except
 * playAsset.
 */
package com.quatenor.app.common.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Base64;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * Small helpers on strings: hashing, the password's encoding for the backend, double-tap guard;
 * and on the chat's files.
 */
public class StringUtil {

    /**
     * Uptime of the previous isFastClick call; 0 before the first call.
     */
    private static long lastClickTime;

    /** @return the MD5 of the text, in lower-case hex */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints "ff",
                // while 10 prints "0a", so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are present on every Java platform, so these exceptions aren't
            // expected.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A password as the backend takes it: Base64 of its UTF-8 bytes. */
    public static String encode(String password) {
        try {
            // NO_WRAP keeps the result on one line, with no line breaks inserted.
            return Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isAscii(char c) {
        return c < 128;
    }

    /** @return true for a tap within half a second of the last one */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Uptime ignores changes to the wall clock. The time is stored even for fast taps, so taps
        // 400 ms apart keep returning true after the first.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** @return the drawable with its bounds set, as compound drawables need */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic size
        // is set here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /** Image options cached in memory and on disk, to add to. */
    public static DisplayImageOptions.Builder imageOptionsBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    /**
     * Writes the bitmap as JPEG to the path, making its folders.
     *
     * @return the path, or null when it couldn't be written
     */
    public static String saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written at quality 100; the stream is closed before the path is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Plays a sound from the app's assets. */
    public static void playAsset(Context context, String assetPath) throws IOException {
        AssetFileDescriptor fd = context.getAssets().openFd(assetPath);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        fd.close();
        // prepare blocks until the player is ready to play.
        player.prepare();
        player.start();
    }

    /** @return the size of the image file, without loading it */
    public static BitmapFactory.Options getImageOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag, decodeFile allocates no pixels and fills only outWidth, outHeight and
        // outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** @return the text after the URL's last dot, or "" */
    public static String getFileExtension(String url) {
        int dot = url.lastIndexOf('.');
        // A dot before the last slash belongs to a folder: "a.b/c" gives "", "x/y.png" gives
        // "png", and a name with no dot gives "".
        return dot < 0 || dot < url.lastIndexOf('/') ? "" : url.substring(dot + 1);
    }

    /** @return a name for a file made from the text: its hash */
    public static String encodeName(String text) {
        // The hash is 32 hex characters whatever the text, so it fits any file name.
        return hash(text);
    }

    /** @return the length of the voice recording in seconds, 0 when it can't be read */
    public static int getVoiceDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration is in milliseconds and integer division truncates, so 2999 ms gives 2.
            // Missing metadata makes parseInt throw, which returns 0.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing held
            }
        }
    }

    /** @return the texts joined with the separator; "" for null */
    public static String join(Collection<String> texts, String separator) {
        StringBuilder joined = new StringBuilder();
        if (texts != null) {
            for (String text : texts) {
                // The separator goes before an element only when something is already joined:
                // ["a","b"] with "," gives "a,b", but ["","b"] gives "b".
                joined.append(joined.length() == 0 ? "" : separator).append(text);
            }
        }
        return joined.toString();
    }

    /**
     * Copies the picture the intent points at (a gallery pick) into the folder.
     *
     * @return the copy's path, or null when it can't be read
     */
    public static String getPathFromIntent(Context context, Intent intent, String dir) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(intent.getData());
            new File(dir).mkdirs();
            // Named by the current millisecond, so each pick gets a new file in the folder.
            File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** @return true for a character outside Latin-1, such as a Chinese one */
    public static boolean isWideChar(char c) {
        // 0xFF is the last Latin-1 character, so 'é' is not wide but any Chinese character is.
        return c > 0xFF;
    }

    /** @return the group id as shown to users: without the cloud's "g" prefix */
    public static String formatGroupId(String groupId) {
        // Only a lower-case "g" is removed: "g123" gives "123", while null and other ids come back
        // unchanged.
        return groupId != null && groupId.startsWith("g") ? groupId.substring(1) : groupId;
    }
}
