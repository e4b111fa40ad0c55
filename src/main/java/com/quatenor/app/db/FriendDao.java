/*
 * Wraps new_friend in static methods that reach the shared database through a private, lazily
 * created instance. Requests are keyed by the sender's userName: saveFriend replaces a row, and
 * updateType changes only isAgree. Every listing goes through query(), which maps rows to
 * NewFriend, newest first. The filter is static and shared, so one setFilter call changes what
 * every later getFriends returns.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenor.app.model.NewFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests the user received (table new_friend), one per sender.
 */
public class FriendDao extends BaseSqlManager {

    private static FriendDao instance;
    /** 1 lists every request, 0 only those still waiting. */
    private static int filter;

    private static synchronized FriendDao getInstance() {
        if (instance == null) {
            instance = new FriendDao();
        }
        return instance;
    }

    /** Stores the request, replacing an earlier one from the same sender. */
    public static void saveFriend(NewFriend friend) {
        ContentValues values = new ContentValues();
        values.put("userName", friend.getUserName());
        values.put("nickName", friend.getNickName());
        values.put("remark", friend.getRemark());
        values.put("isAgree", friend.getIsAgree());
        values.put("heading", friend.getHeading());
        values.put("sign", friend.getSign());
        values.put("lv", friend.getLv());
        values.put("grade", friend.getGrade());
        // Replacing deletes the earlier row and inserts a new one with a new rowid, which moves
        // the request to the top of the newest-first order.
        getInstance().getDatabase().insertWithOnConflict("new_friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @param type 0 waiting, 1 accepted, 2 refused */
    public static void updateType(String userName, int type) {
        ContentValues values = new ContentValues();
        values.put("isAgree", type);
        // When no row has this userName nothing changes; no row is inserted.
        getInstance().getDatabase().update("new_friend", values, "userName = ?", new String[]{userName});
    }

    /** Sets which requests getFriends lists: 1 every request, 0 those still waiting. */
    public static void setFilter(int filter) {
        FriendDao.filter = filter;
    }

    /** @return the requests setFilter lets through, newest first */
    public static List<NewFriend> getFriends() {
        // Any filter value other than 1 acts like 0.
        return query(filter == 1 ? null : "isAgree = 0", null);
    }

    /** @return the requests whose sender's id, nickname or note holds the keyword */
    public static List<NewFriend> searchFriends(String keyword) {
        // The keyword is bound, not spliced into SQL, but % and _ in it still act as wildcards;
        // SQLite's LIKE ignores ASCII case, so "an" matches both "Ann" and "Dan".
        String pattern = "%" + keyword + "%";
        return query("userName like ? or nickName like ? or remark like ?", new String[]{pattern, pattern, pattern});
    }

    public static void deleteFriend(String userName) {
        getInstance().getDatabase().delete("new_friend", "userName = ?", new String[]{userName});
    }

    private static List<NewFriend> query(String selection, String[] args) {
        List<NewFriend> friends = new ArrayList<NewFriend>();
        // rowid desc puts the latest insert first; the column indexes read below follow this
        // projection's order.
        Cursor cursor = getInstance().getDatabase().query("new_friend", new String[]{"userName", "nickName",
                "remark", "isAgree", "heading", "sign", "lv", "grade"}, selection, args, null, null, "rowid desc");
        try {
            while (cursor.moveToNext()) {
                NewFriend friend = new NewFriend();
                friend.setUserName(cursor.getString(0));
                friend.setNickName(cursor.getString(1));
                friend.setRemark(cursor.getString(2));
                friend.setIsAgree(cursor.getInt(3));
                friend.setHeading(cursor.getString(4));
                friend.setSign(cursor.getString(5));
                friend.setLv(cursor.getInt(6));
                friend.setGrade(cursor.getInt(7));
                friends.add(friend);
            }
        } finally {
            cursor.close();
        }
        return friends;
    }
}
