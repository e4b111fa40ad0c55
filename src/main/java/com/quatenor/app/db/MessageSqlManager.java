/*
 * Keeps chat messages and per-session summary rows in step: every stored or re-sent message is
 * flattened by toValues, and each newly inserted one goes through updateThread, which updates the
 * session row or creates it. Reads rebuild SDK messages in toMessage from enum ordinals stored as
 * integers, so the SDK's type, direction and status enums must keep the order they had when rows
 * were written. updateThread is package-private and GroupNoticeDao uses it too. The database comes
 * from a lazily created instance.
 */
package com.quatenor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenor.app.model.SearchTextEntity;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat messages (table im_message) and the sessions they make (im_thread: last message,
 * time and unread count of each session).
 */
public class MessageSqlManager extends BaseSqlManager {

    private static MessageSqlManager instance;

    /** Told when the stored friend requests change. */
    public interface FriendChangeListener {
        void onFriendsChanged();
    }

    private MessageSqlManager() {
    }

    private static synchronized MessageSqlManager getInstance() {
        if (instance == null) {
            instance = new MessageSqlManager();
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        return getInstance().getDatabase();
    }

    /**
     * Stores the message and updates its session; a message already stored is not stored again.
     *
     * @param direction the ordinal of the message's direction
     * @return the row id, or -1
     */
    public static long saveMessage(ECMessage msg, int direction) {
        // toValues carries neither msgid nor direction, so both are added here.
        ContentValues values = toValues(msg);
        values.put("msgid", msg.getMsgId());
        values.put("box_type", direction);
        // On a constraint conflict insertWithOnConflict returns -1 and changes nothing, so a
        // repeated delivery never reaches updateThread and is not counted twice.
        long id = db().insertWithOnConflict("im_message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id > 0) {
            msg.setId(id);
            // Received messages add one unread and sent ones add none, yet both become the
            // session's last message; two received and one sent give an unreadCount of 2.
            updateThread(msg, direction == ECMessage.Direction.RECEIVE.ordinal() ? 1 : 0);
        }
        return id;
    }

    /** Stores a message that arrived while the user was offline, as saveMessage does. */
    public static long saveOfflineMessage(ECMessage msg, int direction) {
        return saveMessage(msg, direction);
    }

    private static ContentValues toValues(ECMessage msg) {
        ContentValues values = new ContentValues();
        values.put("sessionId", msg.getSessionId());
        // toMessage indexes values() with these ordinals, so an enum reordered after rows exist
        // would misread them.
        values.put("type", msg.getType().ordinal());
        values.put("sender", msg.getForm());
        values.put("state", msg.getMsgStatus().ordinal());
        values.put("createdTime", msg.getMsgTime());
        values.put("userData", msg.getUserData());
        // ECFileMessageBody covers voice, image, video and file bodies, which toMessage builds as
        // its subtypes; text bodies fill only the text column, and file bodies leave it unset.
        if (msg.getBody() instanceof ECTextMessageBody) {
            values.put("text", ((ECTextMessageBody) msg.getBody()).getMessage());
        } else if (msg.getBody() instanceof ECFileMessageBody) {
            ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
            values.put("localPath", body.getLocalUrl());
            values.put("remoteUrl", body.getRemoteUrl());
            values.put("fileName", body.getFileName());
        }
        return values;
    }

    /** Makes the message the session's last one. */
    static void updateThread(ECMessage msg, int unread) {
        ContentValues values = new ContentValues();
        values.put("contactid", msg.getSessionId());
        // Non-text messages leave an empty preview text.
        values.put("text", msg.getBody() instanceof ECTextMessageBody
                ? ((ECTextMessageBody) msg.getBody()).getMessage() : "");
        values.put("type", msg.getType().ordinal());
        values.put("sendStatus", msg.getMsgStatus().ordinal());
        values.put("dateTime", msg.getMsgTime());
        // The row is updated first and only inserted when none matched; the unread increment needs
        // its own SQL because ContentValues cannot express unreadCount + n. An existing count of 3
        // with unread 1 becomes 4, while a new session starts at 1.
        if (db().update("im_thread", values, "sessionId = ?", new String[]{msg.getSessionId()}) > 0) {
            db().execSQL("update im_thread set unreadCount = unreadCount + ? where sessionId = ?",
                    new Object[]{unread, msg.getSessionId()});
        } else {
            // sessionId is only needed on insert, where it becomes the key later updates match on.
            values.put("sessionId", msg.getSessionId());
            values.put("unreadCount", unread);
            db().insert("im_thread", null, values);
        }
    }

    /** @param status the ordinal of the message's status */
    public static void updateMessageStatus(String msgId, int status) {
        ContentValues values = new ContentValues();
        values.put("state", status);
        db().update("im_message", values, "msgid = ?", new String[]{msgId});
        values.clear();
        values.put("sendStatus", status);
        // The session is found through the stored message row, so an unknown msgId changes neither
        // table.
        db().update("im_thread", values, "sessionId = (select sessionId from im_message where msgid = ?)",
                new String[]{msgId});
    }

    public static void markSessionRead(String sessionId) {
        ContentValues values = new ContentValues();
        values.put("unreadCount", 0);
        db().update("im_thread", values, "sessionId = ?", new String[]{sessionId});
    }

    /** @return true for a burn-after-reading message */
    public static boolean isFireMessage(String msgId) {
        if (msgId == null) {
            // A message not sent yet has no id, and no stored flag.
            return false;
        }
        Cursor cursor = db().rawQuery("select userData from im_message where msgid = ?", new String[]{msgId});
        try {
            // Only userData exactly equal to "fireMessage" counts; a missing row gives false.
            return cursor.moveToFirst() && "fireMessage".equals(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    /** Stores the message, sent again, in its row (its id and state change). */
    public static long updateMessageRecord(long id, ECMessage msg) {
        // The row is matched by its local ID because the message id itself changes on a resend;
        // the result is the number of rows changed, 0 or 1.
        ContentValues values = toValues(msg);
        values.put("msgid", msg.getMsgId());
        return db().update("im_message", values, "ID = ?", new String[]{String.valueOf(id)});
    }

    /** Stores the downloaded file's place and the message's user data. */
    public static int updateMessage(ECMessage msg) {
        // Every column toValues produces is rewritten for the matching msgid, not only the path
        // and user data.
        return db().update("im_message", toValues(msg), "msgid = ?", new String[]{msg.getMsgId()});
    }

    public static void markDeleted(String msgId, boolean deleted) {
        ContentValues values = new ContentValues();
        // getMessages and the keyword search skip rows marked 1, while getPendingThumbnailMessages
        // does not filter on this column.
        values.put("deleted", deleted ? 1 : 0);
        db().update("im_message", values, "msgid = ?", new String[]{msgId});
    }

    public static void deleteMessage(String msgId) {
        // The session row is left as it is.
        db().delete("im_message", "msgid = ?", new String[]{msgId});
    }

    /** Deletes the messages of these ids. */
    public static void deleteMessages(List<String> msgIds) {
        // Each id is its own delete statement; an empty list deletes nothing.
        for (String msgId : msgIds) {
            deleteMessage(msgId);
        }
    }

    /** @return the highest message row id */
    public static int getMaxSequence() {
        // An aggregate always returns one row, so the 0 fallback only applies when the cursor is
        // empty.
        Cursor cursor = db().rawQuery("select max(ID) from im_message", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** @return the received images whose file is not on the device */
    public static List<ECMessage> getPendingThumbnailMessages() {
        List<ECMessage> pending = new ArrayList<ECMessage>();
        for (ECMessage msg : query("type = ? and box_type = ?", new String[]{
                String.valueOf(ECMessage.Type.IMAGE.ordinal()), String.valueOf(ECMessage.Direction.RECEIVE.ordinal())})) {
            // The cast holds because toMessage gives image rows an ECImageMessageBody.
            String local = ((ECFileMessageBody) msg.getBody()).getLocalUrl();
            // A null path and a file no longer on disk both count as pending.
            if (local == null || !new File(local).exists()) {
                pending.add(msg);
            }
        }
        return pending;
    }

    /** @return the session's messages, oldest first */
    public static List<ECMessage> getMessages(String sessionId) {
        return query("sessionId = ? and deleted = 0", new String[]{sessionId});
    }

    private static List<ECMessage> query(String where, String[] args) {
        List<ECMessage> messages = new ArrayList<ECMessage>();
        // Ordering by createdTime then ID keeps messages with equal times in insertion order.
        Cursor cursor = db().query("im_message", null, where, args, null, null, "createdTime, ID");
        try {
            while (cursor.moveToNext()) {
                messages.add(toMessage(cursor));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    private static ECMessage toMessage(Cursor cursor) {
        // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here;
        // the same holds for direction and status below.
        ECMessage.Type type = ECMessage.Type.values()[cursor.getInt(cursor.getColumnIndex("type"))];
        ECMessage msg = ECMessage.createECMessage(type);
        msg.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        msg.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
        msg.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
        msg.setFrom(cursor.getString(cursor.getColumnIndex("sender")));
        msg.setDirection(ECMessage.Direction.values()[cursor.getInt(cursor.getColumnIndex("box_type"))]);
        if (msg.getDirection() == ECMessage.Direction.SEND) {
            // A sent message went to its session, where it is sent again.
            msg.setTo(msg.getSessionId());
        }
        msg.setMsgStatus(ECMessage.MessageStatus.values()[cursor.getInt(cursor.getColumnIndex("state"))]);
        msg.setMsgTime(cursor.getLong(cursor.getColumnIndex("createdTime")));
        msg.setUserData(cursor.getString(cursor.getColumnIndex("userData")));
        // Read once because the voice constructor and setRemoteUrl both need it.
        String remoteUrl = cursor.getString(cursor.getColumnIndex("remoteUrl"));
        ECFileMessageBody body;
        if (type == ECMessage.Type.VOICE) {
            body = new ECVoiceMessageBody(remoteUrl);
        } else if (type == ECMessage.Type.IMAGE) {
            body = new ECImageMessageBody();
        } else if (type == ECMessage.Type.VIDEO) {
            body = new ECVideoMessageBody();
        } else if (type == ECMessage.Type.FILE) {
            body = new ECFileMessageBody();
        } else {
            // Every type that is not one of the four file kinds comes back with a text body, and
            // the early return skips the file columns it has no use for.
            msg.setBody(new ECTextMessageBody(cursor.getString(cursor.getColumnIndex("text"))));
            return msg;
        }
        body.setRemoteUrl(remoteUrl);
        body.setLocalUrl(cursor.getString(cursor.getColumnIndex("localPath")));
        body.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        msg.setBody(body);
        return msg;
    }

    /**
     * @return the text messages holding the keyword by session, newest session first, each with
     *         the session's contact (or group) name and avatar
     */
    public static Map<String, List<SearchTextEntity>> getGroupedSearchEntities(String keyword) {
        Map<String, List<SearchTextEntity>> sessions = new LinkedHashMap<String, List<SearchTextEntity>>();
        // Group name and image win over the contact's, as in the session list; group by m.ID keeps
        // one row per message even if a join matches several. The keyword sits inside a LIKE
        // pattern, so any % or _ in it acts as a wildcard.
        Cursor cursor = db().rawQuery("select m.sessionId, ifnull(g.group_name, c.nickname),"
                + " ifnull(g.group_Img, c.headimg), m.text, m.createdTime from im_message m"
                + " left join contacts c on c.friendName = m.sessionId left join groups2 g on g.groupid = m.sessionId"
                + " where m.deleted = 0 and m.type = ? and m.text like ? group by m.ID order by m.createdTime desc, m.ID desc",
                new String[]{String.valueOf(ECMessage.Type.TXT.ordinal()), "%" + keyword + "%"});
        try {
            while (cursor.moveToNext()) {
                SearchTextEntity entity = new SearchTextEntity();
                entity.setFriendName(cursor.getString(0));
                entity.setNickName(cursor.getString(1));
                entity.setFriendImg(cursor.getString(2));
                entity.setText(cursor.getString(3));
                entity.setTime(cursor.getLong(4));
                // LinkedHashMap keeps first-seen order and rows arrive newest first, so matches A
                // at 5, B at 4 and A at 3 give {A: [5, 3], B: [4]}.
                if (!sessions.containsKey(entity.getFriendName())) {
                    sessions.put(entity.getFriendName(), new ArrayList<SearchTextEntity>());
                }
                sessions.get(entity.getFriendName()).add(entity);
            }
        } finally {
            cursor.close();
        }
        return sessions;
    }

    /** Drops the group's notices. */
    public static void deleteGroupNotices(String groupId) {
        // The same group_notice table GroupNoticeDao writes and reads.
        db().delete("group_notice", "groupId = ?", new String[]{groupId});
    }

    /** The group is gone: its notices, which can no longer be acted on, are dropped. */
    public static void updateGroupNotices(String groupId) {
        deleteGroupNotices(groupId);
    }
}
