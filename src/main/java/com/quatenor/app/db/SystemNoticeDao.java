/*
 * Stores the notices the system account sends and answers the questions the interface asks about
 * them: a one-line summary, whether anything is unread, and a keyword search. Saving replaces a
 * row that conflicts on a unique key instead of adding another. Unread state comes not from this
 * table's isRead column but from the im_thread row of session "39_38fule", which the message code
 * maintains. The instance is created lazily under the class lock.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenor.app.model.CustomSystemNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * The system notices (table system_notice) that the system account sends.
 */
public class SystemNoticeDao extends BaseSqlManager {

    private static SystemNoticeDao instance;

    private static synchronized SystemNoticeDao getInstance() {
        if (instance == null) {
            instance = new SystemNoticeDao();
        }
        return instance;
    }

    public static void saveNotice(CustomSystemNotice notice) {
        ContentValues values = new ContentValues();
        values.put("messageId", notice.getMessageId());
        values.put("title", notice.getTitle());
        values.put("content", notice.getContent());
        values.put("date", notice.getDate());
        // Stored as 1 or 0 and read back with == 1.
        values.put("isRead", notice.isRead() ? 1 : 0);
        values.put("url", notice.getUrl());
        values.put("type", notice.getType());
        values.put("imgUrl", notice.getImgUrl());
        // CONFLICT_REPLACE deletes the conflicting row before inserting, so a replaced notice gets
        // a new row id.
        getInstance().getDatabase().insertWithOnConflict("system_notice", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @return the newest notice's title (its content when it has none), or "" */
    public static String getNoticeSummary() {
        Cursor cursor = getInstance().getDatabase().rawQuery(
                "select ifnull(title, content) from system_notice order by date desc limit 1", null);
        try {
            // No notices, or both columns null, give "".
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /** @return true while the system account's session has notices not looked at */
    public static boolean hasNewNotice() {
        Cursor cursor = getInstance().getDatabase().rawQuery(
                "select unreadCount from im_thread where sessionId = ?", new String[]{"39_38fule"});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** @return the notices whose title or content holds the keyword, newest first */
    public static List<CustomSystemNotice> loadSystemNotices(String keyword) {
        List<CustomSystemNotice> notices = new ArrayList<CustomSystemNotice>();
        // The pattern is bound twice, once per column, and a NULL title or content never matches
        // its half of the or.
        String pattern = "%" + keyword + "%";
        Cursor cursor = getInstance().getDatabase().rawQuery("select messageId, title, content, date, isRead, url,"
                + " type, imgUrl from system_notice where title like ? or content like ? order by date desc",
                new String[]{pattern, pattern});
        try {
            while (cursor.moveToNext()) {
                CustomSystemNotice notice = new CustomSystemNotice();
                notice.setMessageId(cursor.getString(0));
                notice.setTitle(cursor.getString(1));
                notice.setContent(cursor.getString(2));
                notice.setDate(cursor.getLong(3));
                notice.setIsRead(cursor.getInt(4) == 1);
                notice.setUrl(cursor.getString(5));
                notice.setType(cursor.getInt(6));
                notice.setImgUrl(cursor.getString(7));
                notices.add(notice);
            }
        } finally {
            cursor.close();
        }
        return notices;
    }
}
