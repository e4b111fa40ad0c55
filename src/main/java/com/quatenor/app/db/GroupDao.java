/*
 * Wraps groups2 in static methods, plus a list of adapters to refresh. Every write goes through
 * the shared database of a private, lazily created instance and then posts one refresh of all
 * registered adapters to the main thread. Ordinary and discussion groups share the table, told
 * apart by isdiscuss; isjoin records membership. saveGroup(MyEcGroup) reads the stored row first,
 * so a server refresh keeps a known image and discussion flag; the other saves overwrite the whole
 * row.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.BaseAdapter2;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local groups2 table: the groups the user belongs to, as the server last listed them.
 */
public class GroupDao extends BaseSqlManager {

    private static GroupDao instance;
    /**
     * Holds each adapter until unregisterObserver removes it.
     */
    private static final List<BaseAdapter2<?>> observers = new ArrayList<BaseAdapter2<?>>();
    /**
     * Bound to the main looper so adapter callbacks run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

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
        // Only ordinary groups (isdiscuss 0); discussion groups come from getDiscussionGroupIds.
        Cursor cursor = getInstance().getDatabase().rawQuery(
                "select groupid from groups2 where isjoin = ? and isdiscuss = 0", new String[]{joined ? "1" : "0"});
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
        // Observers are told even when no row had this id.
        notifyObservers();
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
            values.put("group_type", group.getGroupType());
            // Enums are stored by ordinal, so reordering the permission or scope constants changes
            // what stored rows mean.
            values.put("group_permission", group.getPermission().ordinal());
            values.put("group_scope", group.getScope().ordinal());
            values.put("group_domain", group.getGroupDomain());
            values.put("isnotice", group.isNotice() ? 1 : 0);
            values.put("isdiscuss", group.isDiscuss() ? 1 : 0);
            values.put("isjoin", isJoin);
            // replace deletes any row with this groupid and inserts a new one; every column is set
            // here, so a null image overwrites a stored one unless saveGroup(MyEcGroup) restored
            // it first.
            getInstance().getDatabase().replace("groups2", null, values);
        }
        // One notification for the whole batch, sent even for an empty list.
        notifyObservers();
    }

    /** Stores the group as the user's joined group, keeping its stored image when it has none. */
    public static void saveGroup(MyEcGroup group) {
        // Read before writing so that the stored image, discussion flag and join state survive the
        // save.
        MyEcGroup stored = getGroup(group.getGroupId());
        if (group.getGroupImg() == null && stored != null) {
            group.setGroupImg(stored.getGroupImg());
        }
        // A group stored as a discussion group stays one: stored isdiscuss 1 with an incoming
        // false still saves 1.
        group.setIsDiscuss(group.isDiscuss() || stored != null && stored.isDiscuss());
        // A group not yet stored is saved as joined; a stored one keeps its join state, so stored
        // isjoin 0 stays 0.
        saveGroups(Collections.singletonList(group), stored == null || stored.isJoin() ? 1 : 0);
    }

    /**
     * @param isJoin      whether the user is a member
     * @param isAnonymity not kept
     * @param isDiscuss   whether it is a discussion group
     */
    public static void saveGroup(MyEcGroup group, boolean isJoin, boolean isAnonymity, boolean isDiscuss) {
        // The argument replaces the group's own discussion flag before saving.
        group.setIsDiscuss(isDiscuss);
        saveGroups(Collections.singletonList(group), isJoin ? 1 : 0);
    }

    /** @return the stored group, or null */
    public static MyEcGroup getGroup(String groupId) {
        Cursor cursor = getInstance().getDatabase().rawQuery("select * from groups2 where groupid = ?",
                new String[]{String.valueOf(groupId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MyEcGroup group = new MyEcGroup();
            // The group reads its fields from the current row here, before finally closes the
            // cursor.
            group.setCursor(cursor);
            return group;
        } finally {
            cursor.close();
        }
    }

    /** @return the stored groups whose name or id holds the keyword */
    public static ArrayList<MyEcGroup> searchGroups(String keyword) {
        ArrayList<MyEcGroup> groups = new ArrayList<MyEcGroup>();
        // Like searchFriends, % and _ in the keyword act as wildcards and ASCII case is ignored;
        // the search covers ordinary and discussion groups, joined or not.
        String pattern = "%" + keyword + "%";
        Cursor cursor = getInstance().getDatabase().rawQuery(
                "select * from groups2 where group_name like ? or groupid like ?", new String[]{pattern, pattern});
        try {
            while (cursor.moveToNext()) {
                MyEcGroup group = new MyEcGroup();
                group.setCursor(cursor);
                groups.add(group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    public static boolean isDiscussion(String groupId) {
        MyEcGroup group = getGroup(groupId);
        return group != null && group.isDiscuss();
    }

    /** @return the stored groups (isDiscuss false) or discussion groups (true), joined first */
    public static Cursor getGroupCursor(boolean isDiscuss) {
        // The caller owns the returned cursor and must close it; it does not refresh on
        // notifications. Member groups come first; order within each part is not set.
        return getInstance().getDatabase().rawQuery("select * from groups2 where isdiscuss = ?"
                + " order by isjoin desc", new String[]{isDiscuss ? "1" : "0"});
    }

    /** @return the ids of the stored discussion groups with this join state */
    public static List<String> getDiscussionGroupIds(boolean joined) {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = getInstance().getDatabase().rawQuery("select groupid from groups2 where isjoin = ?"
                + " and isdiscuss = 1", new String[]{joined ? "1" : "0"});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public static void deleteAllDiscussionGroups() {
        getInstance().getDatabase().delete("groups2", "isdiscuss = 1", null);
        notifyObservers();
    }

    public static void updateGroupImage(String groupId, String path) {
        update(groupId, "group_Img", path);
    }

    /** @param rule the ordinal of ECGroupOption.Rule: NORMAL notifies, SILENCE does not */
    public static void updateMessageRule(int rule, String groupId) {
        // Any rule other than SILENCE is stored as notifying.
        update(groupId, "isnotice", rule == ECGroupOption.Rule.SILENCE.ordinal() ? 0 : 1);
    }

    /** Adds the newly joined members to the stored count. */
    public static void updateMemberCount(String groupId, int added) {
        // The sum is computed in SQL from the stored value in one statement; a negative count
        // lowers it, and an unknown id changes nothing.
        getInstance().getDatabase().execSQL("update groups2 set group_count = group_count + ? where groupid = ?",
                new Object[]{added, groupId});
        notifyObservers();
    }

    public static void updateJoinState(String groupId, boolean joined) {
        update(groupId, "isjoin", joined ? 1 : 0);
    }

    private static void update(String groupId, String column, Object value) {
        ContentValues values = new ContentValues();
        // The value is stored as its text: callers pass 1 or 0, which INTEGER affinity turns back
        // into numbers, and a null value sets the column to NULL.
        values.put(column, value == null ? null : value.toString());
        getInstance().getDatabase().update("groups2", values, "groupid = ?", new String[]{groupId});
        notifyObservers();
    }

    /** The adapter's onContentChanged runs after every change until it is unregistered. */
    public static void registerObserver(BaseAdapter2<?> adapter) {
        // Null and repeated registrations are ignored, so each adapter is refreshed once per
        // change.
        if (adapter != null && !observers.contains(adapter)) {
            observers.add(adapter);
        }
    }

    public static void unregisterObserver(BaseAdapter2<?> adapter) {
        observers.remove(adapter);
    }

    /** Tells the observers on the main thread, whichever thread changed the table. */
    private static void notifyObservers() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy so an adapter may unregister itself from its callback
                // without a ConcurrentModificationException; each write posts its own refresh, so
                // a series of writes refreshes the adapters several times.
                for (BaseAdapter2<?> adapter : new ArrayList<BaseAdapter2<?>>(observers)) {
                    adapter.notifyContentChanged();
                }
            }
        });
    }

    /** @return true when the user is a member of the stored group */
    public static boolean isMemberOfGroup(String groupId) {
        // Loads every joined ordinary group id and scans the list; discussion groups are never in
        // it, so they give false.
        return getGroupIds(true).contains(groupId);
    }

    /** @return false when the stored group's new-message notice is switched off */
    public static boolean shouldNotifyGroup(String groupId) {
        MyEcGroup group = getGroup(groupId);
        // A group not stored locally counts as notifying.
        return group == null || group.isNotice();
    }

    public static void clearGroups() {
        // Deletes ordinary and discussion groups alike.
        getInstance().getDatabase().delete("groups2", null, null);
        notifyObservers();
    }
}
