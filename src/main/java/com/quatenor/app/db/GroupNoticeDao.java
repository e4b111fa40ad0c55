/*
 * Stores group notices in their own table and mirrors each new one into the session table under
 * the fixed id "10089", so the session list shows the latest notice and counts it as unread.
 * Notices are read back as GroupNoticeItem objects, and the answer to each one is kept in its
 * state column, addressed by row id. The instance is created lazily under the class lock.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.quatenor.app.ui.group.GroupNoticeItem;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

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

    /** Stores the notice and makes it the last of the session "10089". */
    public static void insertNotice(GroupNoticeItem item) {
        ContentValues values = new ContentValues();
        values.put("groupId", item.getGroupId());
        values.put("sender", item.getFrom());
        values.put("nickName", item.getNickName());
        values.put("content", item.getContent());
        values.put("type", item.getType());
        values.put("dateTime", item.getDateTime());
        // The row id from insert is written back into the item so a later setState can address
        // this notice; insert returns -1 when it fails, and the item then carries that.
        item.setId(getInstance().getDatabase().insert("group_notice", null, values));
        // The message only carries the content, time and status into updateThread and is never
        // stored in im_message; the unread value 1 adds one to the session's count, so three
        // notices on an existing row at 0 give 3.
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setSessionId("10089");
        msg.setBody(new ECTextMessageBody(item.getContent()));
        msg.setMsgTime(item.getDateTime());
        msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
        MessageSqlManager.updateThread(msg, 1);
    }

    /** @return the notices, newest first */
    public static List<GroupNoticeItem> getNotices() {
        List<GroupNoticeItem> notices = new ArrayList<GroupNoticeItem>();
        // ID desc orders by insertion, not by the dateTime column.
        Cursor cursor = getInstance().getDatabase().query("group_notice", null, null, null, null, null, "ID desc");
        try {
            while (cursor.moveToNext()) {
                GroupNoticeItem item = new GroupNoticeItem();
                item.setId(cursor.getLong(cursor.getColumnIndex("ID")));
                item.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                item.setFrom(cursor.getString(cursor.getColumnIndex("sender")));
                item.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setState(cursor.getInt(cursor.getColumnIndex("state")));
                item.setDateTime(cursor.getLong(cursor.getColumnIndex("dateTime")));
                notices.add(item);
            }
        } finally {
            cursor.close();
        }
        return notices;
    }

    /** Keeps the answer given to the join request or invitation. */
    public static void setState(long id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // No row with that id means nothing changes and no error is raised.
        getInstance().getDatabase().update("group_notice", values, "ID = ?", new String[]{String.valueOf(id)});
    }

    public static int getNoticeCount() {
        Cursor cursor = getInstance().getDatabase().rawQuery("select count(*) from group_notice", null);
        try {
            // count(*) always yields one row, so the 0 branch only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
