package com.quatenor.app.ui.group;

import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * Turns the SDK's group notices into the app's; the notice kinds come with the group work.
 */
public class GroupNoticeHelper {

    public interface GroupNoticeListener {
        void onNotice(GroupNoticeItem item);
    }

    /** @return the text the group notices' session shows for its last notice */
    public static CharSequence getNoticeText(String content) {
        return content == null ? "" : content;
    }

    /** Until the group work brings the notice kinds, no notice is shown. */
    public static void handleNotice(ECGroupNoticeMessage notice, GroupNoticeListener listener) {
    }
}
