package com.quatenor.app.db;

import java.util.List;

/**
 * Messages (table im_message) and group notices (table group_notice).
 */
public class GroupNotifier extends BaseSqlManager {

    private static final GroupNotifier instance = new GroupNotifier();

    /** Deletes the messages of these ids. */
    public static void deleteMessages(List<String> msgIds) {
        for (String msgId : msgIds) {
            instance.getDatabase().delete("im_message", "msgid = ?", new String[]{msgId});
        }
    }

    public static void deleteGroupNotices(String groupId) {
        instance.getDatabase().delete("group_notice", "groupId = ?", new String[]{groupId});
    }

    /** The group is gone: its notices, which can no longer be acted on, are dropped. */
    public static void updateGroupNotices(String groupId) {
        deleteGroupNotices(groupId);
    }
}
