/*
 * Runs file reads and writes on one background thread and reports each outcome to the caller's
 * Handler as a Message carrying the caller's what code. saveList and readList store a list with
 * Java serialization, and saveCache and readCache store UTF-8 text. Each pair uses the same file
 * name under the app's private files directory. Tasks run one at a time in the order they were
 * submitted, so a read queued after a save of the same file sees that save. The shared instance
 * comes from getInstance.
 */
package com.quatenor.app.util;

import android.os.Handler;
import android.os.Message;

import com.quatenor.app.ECApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's parsing and database work off the main thread, and keeps lists in files for
 * offline use.
 */
public class CacheManager {

    private static CacheManager instance;

    /**
     * A single thread means tasks never overlap, so two writes to the same file cannot interleave.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that threads calling at first use all get the same instance and therefore
     * the same executor.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** Writes the list to the file in the background; the handler gets what with obj = Boolean success. */
    public void saveList(final Handler handler, final List<? extends Serializable> list, final String fileName,
            final int what) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(fileName)));
                    // The list is copied when the task runs, not when saveList is called, and
                    // always as an ArrayList, so readList hands back an ArrayList whatever List
                    // type was saved.
                    out.writeObject(new ArrayList<Serializable>(list));
                    out.close();
                    saved = true;
                } catch (Exception e) {
                    saved = false;
                }
                // The boolean is boxed into obj, and the message is handled on the handler's own
                // thread, so the caller reads the result there.
                Message.obtain(handler, what, saved).sendToTarget();
            }
        });
    }

    /** Reads a list saveList wrote; the handler gets what with obj = the list, or null. */
    public void readList(final Handler handler, final String fileName, final int what) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Serializable list = null;
                try {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(fileName)));
                    list = (Serializable) in.readObject();
                    in.close();
                } catch (Exception e) {
                    // no list yet, or one of an older form
                }
                // Any failure to read sends null, so receivers must treat a null obj as nothing
                // stored.
                Message.obtain(handler, what, list).sendToTarget();
            }
        });
    }

    /** Writes the text to the file in the background; the handler gets what with obj = Boolean success. */
    public void saveCache(final Handler handler, final String content, final String fileName, final int what) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    FileOutputStream out = new FileOutputStream(file(fileName));
                    out.write(content.getBytes("UTF-8"));
                    out.close();
                    saved = true;
                } catch (Exception e) {
                    saved = false;
                }
                Message.obtain(handler, what, saved).sendToTarget();
            }
        });
    }

    /** Reads a text saveCache wrote; the handler gets what with obj = the text, or null. */
    public void readCache(final Handler handler, final String fileName, final int what) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    File cache = file(fileName);
                    // The buffer is sized to the file's length, and the loop keeps reading because
                    // one read may return fewer bytes than asked.
                    byte[] bytes = new byte[(int) cache.length()];
                    FileInputStream in = new FileInputStream(cache);
                    int read = 0;
                    while (read < bytes.length) {
                        read += in.read(bytes, read, bytes.length - read);
                    }
                    in.close();
                    // Decoded as UTF-8 to match the encoding saveCache writes.
                    text = new String(bytes, "UTF-8");
                } catch (Exception e) {
                    // nothing cached yet
                }
                Message.obtain(handler, what, text).sendToTarget();
            }
        });
    }

    private static File file(String fileName) {
        // All four methods resolve names against the same private files directory, so a name pairs
        // a save with its read.
        return new File(ECApplication.getInstance().getFilesDir(), fileName);
    }
}
