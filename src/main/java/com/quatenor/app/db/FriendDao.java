package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quatenor.app.model.NewFriend;

/**
 * The friend requests the user received (table new_friend), one per sender.
 */
public class FriendDao extends BaseSqlManager {

    private static FriendDao instance;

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
        getInstance().getDatabase().insertWithOnConflict("new_friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @param type 0 waiting, 1 accepted, 2 refused */
    public static void updateType(String userName, int type) {
        ContentValues values = new ContentValues();
        values.put("isAgree", type);
        getInstance().getDatabase().update("new_friend", values, "userName = ?", new String[]{userName});
    }
}
