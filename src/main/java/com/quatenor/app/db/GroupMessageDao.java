package com.quatenor.app.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's chat messages (table im_message, session id = the group's id) and its session.
 */
public class GroupMessageDao extends BaseSqlManager {

    private static final GroupMessageDao instance = new GroupMessageDao();

    /** @return the ids of the group's messages */
    public static List<String> getMessagesByGroup(String groupId) {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = instance.getDatabase().rawQuery("select msgid from im_message where sessionId = ?",
                new String[]{groupId});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /** Deletes the group's messages and its session. */
    public static void deleteGroupMessages(String groupId) {
        instance.getDatabase().delete("im_message", "sessionId = ?", new String[]{groupId});
        instance.getDatabase().delete("im_thread", "sessionId = ?", new String[]{groupId});
    }
}
