package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.quatenor.app.ui.group.GroupNoticeItem;

/**
 * The group notices (table group_notice) of the group-notice session "10089".
 */
public class GroupNoticeDao extends BaseSqlManager {

    private static GroupNoticeDao instance;

    private static synchronized GroupNoticeDao getInstance() {
        if (instance == null) {
            instance = new GroupNoticeDao();
        }
        return instance;
    }

    public static void insertNotice(GroupNoticeItem item) {
        ContentValues values = new ContentValues();
        values.put("groupId", item.getGroupId());
        values.put("sender", item.getFrom());
        values.put("nickName", item.getNickName());
        values.put("content", item.getContent());
        getInstance().getDatabase().insert("group_notice", null, values);
    }

    public static int getNoticeCount() {
        Cursor cursor = getInstance().getDatabase().rawQuery("select count(*) from group_notice", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
