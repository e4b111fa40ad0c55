package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.quatenor.app.model.MyEcGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The local groups2 table: the groups the user belongs to, as the server last listed them.
 */
public class GroupDao extends BaseSqlManager {

    private static GroupDao instance;

    private GroupDao() {
    }

    private static synchronized GroupDao getInstance() {
        if (instance == null) {
            instance = new GroupDao();
        }
        return instance;
    }

    /** @return the ids of the groups stored with this join state */
    public static List<String> getGroupIds(boolean joined) {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = getInstance().getDatabase().rawQuery(
                "select groupid from groups2 where isjoin = ?", new String[]{joined ? "1" : "0"});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public static void deleteGroup(String groupId) {
        getInstance().getDatabase().delete("groups2", "groupid = ?", new String[]{groupId});
    }

    /**
     * Stores each group, replacing the stored row of the same id.
     *
     * @param isJoin 1 when the user is a member of these groups, 0 otherwise
     */
    public static void saveGroups(List<MyEcGroup> groups, int isJoin) {
        for (MyEcGroup group : groups) {
            ContentValues values = new ContentValues();
            values.put("groupid", group.getGroupId());
            values.put("group_name", group.getName());
            values.put("group_declare", group.getDeclare());
            values.put("group_owner", group.getOwner());
            values.put("group_Img", group.getGroupImg());
            values.put("group_date_created", group.getDateCreated());
            values.put("group_count", group.getCount());
            values.put("group_type", group.getType());
            values.put("group_permission", group.getPermission());
            values.put("isjoin", isJoin);
            getInstance().getDatabase().replace("groups2", null, values);
        }
    }

    /** @return true when the user is a member of the stored group */
    public static boolean isMemberOfGroup(String groupId) {
        return getGroupIds(true).contains(groupId);
    }

    /** @return the stored group, or null */
    public static MyEcGroup getGroup(String groupId) {
        Cursor cursor = getInstance().getDatabase().rawQuery(
                "select group_name from groups2 where groupid = ?", new String[]{groupId});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MyEcGroup group = new MyEcGroup();
            group.setGroupId(groupId);
            group.setName(cursor.getString(0));
            return group;
        } finally {
            cursor.close();
        }
    }

    /** Groups' message options come with the group work; until then every group notifies. */
    public static boolean shouldNotifyGroup(String groupId) {
        return true;
    }

    public static void clearGroups() {
        getInstance().getDatabase().delete("groups2", null, null);
    }
}
