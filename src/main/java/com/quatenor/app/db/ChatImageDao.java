/*
 * Keeps one chat_image row per message with the picture and thumbnail file names. Inserts replace
 * on the msgid key, so updateImage is the same upsert. findByMessage falls back to the SDK
 * message's downloaded file when nothing is stored. Only file names are returned; callers turn
 * them into paths in the chat folders.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenor.app.ui.chatting.model.ChatImageItem;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.File;

/**
 * The images of image messages (table chat_image): the picture and thumbnail file names in the
 * chat's folders, by message id.
 */
public class ChatImageDao extends BaseSqlManager {

    private static ChatImageDao instance;

    public static synchronized ChatImageDao getInstance() {
        if (instance == null) {
            instance = new ChatImageDao();
        }
        return instance;
    }

    /** Stores the image, replacing the one of the same message; @return the row id, or -1 */
    public long insertImage(ChatImageItem item) {
        ContentValues values = new ContentValues();
        values.put("msgid", item.getMsgId());
        values.put("fileName", item.getFileName());
        values.put("thumbFileName", item.getThumbFileName());
        values.put("picGif", item.picGif);
        // CONFLICT_REPLACE deletes the row with the same msgid and inserts this one, so all four
        // columns come from item; the result is -1 when the insert fails.
        return getDatabase().insertWithOnConflict("chat_image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateImage(ChatImageItem item) {
        // The same upsert, so a missing row is created rather than skipped.
        insertImage(item);
    }

    /** @return the image stored for the message, or null */
    public ChatImageItem findByMsgId(String msgId) {
        Cursor cursor = getDatabase().rawQuery("select fileName, thumbFileName, picGif from chat_image where msgid = ?",
                new String[]{msgId});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ChatImageItem item = new ChatImageItem(msgId, cursor.getString(0), cursor.getString(1));
            item.picGif = cursor.getString(2);
            return item;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the image stored for the message; for a received one not yet stored, the image of
     *         its downloaded file; null when it has no file
     */
    public ChatImageItem findByMessage(ECMessage msg) {
        ChatImageItem item = findByMsgId(msg.getMsgId());
        // Callers must pass messages with a file body; any other body type throws
        // ClassCastException here.
        String local = ((ECFileMessageBody) msg.getBody()).getLocalUrl();
        if (item == null && local != null) {
            // Example: a local path ending in "abc.jpg" gives picture and thumbnail both named
            // "abc.jpg"; this fallback is not written to the table.
            String name = new File(local).getName();
            item = new ChatImageItem(msg.getMsgId(), name, name);
        }
        return item;
    }
}
