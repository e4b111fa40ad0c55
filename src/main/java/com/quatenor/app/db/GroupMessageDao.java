/*
 * Reads and deletes one group's chat rows and builds the cursor the session list is drawn from.
 * Every method is static and goes through one eagerly built instance, whose database comes from
 * BaseSqlManager. The message and session tables share the sessionId column, so a group id names
 * both its messages and its session row.
 */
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
        // The cursor is closed in finally so it is released even when reading a row throws; an
        // unknown group gives an empty list.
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

    /**
     * @return the sessions, newest first, each with its contact's or group's name and head, and
     *         its last message's sender
     */
    public static Cursor getSessionCursor() {
        // The left joins keep sessions with no matching contact or group; their group columns are
        // then null, so ifnull falls back to the contact's head and isnotice defaults to 1. The
        // subquery takes the newest message's sender, and ties on time go to the higher row id.
        // The caller owns the cursor and has to close it.
        return instance.getDatabase().rawQuery("select t.*, c.nickname, c.comment, ifnull(g.group_Img, c.headimg) headimg,"
                + " c.thunbimg, g.group_name, ifnull(g.isnotice, 1) isnotice, (select m.sender from im_message m"
                + " where m.sessionId = t.sessionId order by m.createdTime desc, m.ID desc limit 1) sender"
                + " from im_thread t left join contacts c on c.friendName = t.sessionId"
                + " left join groups2 g on g.groupid = t.sessionId order by t.dateTime desc", null);
    }

    /** Deletes the group's messages and its session. */
    public static void deleteGroupMessages(String groupId) {
        instance.getDatabase().delete("im_message", "sessionId = ?", new String[]{groupId});
        // The session row goes too, so the group drops out of getSessionCursor.
        instance.getDatabase().delete("im_thread", "sessionId = ?", new String[]{groupId});
    }
}
