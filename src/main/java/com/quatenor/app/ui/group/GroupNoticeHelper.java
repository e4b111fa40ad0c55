/*
 * Turns each SDK group notice into a GroupNoticeItem, stores it through GroupNoticeDao and passes
 * it to an optional listener. It also supplies the text shown on the session's row. The item's
 * display name comes from the local friend table, with StringUtils.toDisplayId as the fallback.
 */
package com.quatenor.app.ui.group;

import android.text.TextUtils;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupNoticeDao;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.contact.ECContacts;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * Turns the SDK's group notices into the app's, stored under the group-notice session "10089".
 */
public class GroupNoticeHelper {

    public interface GroupNoticeListener {
        void onNotice(GroupNoticeItem item);
    }

    /**
     * Stores the notice as its item, whose sender is the account an answer goes to (the applicant
     * of a join request, the inviter of an invitation) or the member it tells of, then hands the
     * item to the listener.
     */
    public static void handleNotice(ECGroupNoticeMessage notice, GroupNoticeListener listener) {
        ECGroupNoticeMessage.Type type = notice.getType();
        // An invitation takes the admin. Any other notice takes the member, or the admin when the
        // notice has no member; for example, a join request from member "u1" gives "u1".
        String from = type == ECGroupNoticeMessage.Type.INVITE || notice.getMember() == null
                ? notice.getAdmin() : notice.getMember();
        // With a null sender no lookup is made, and the nickname comes from toDisplayId(null).
        ECContacts contact = from == null ? null : ContactSqlManager.getFriendByName(from);
        GroupNoticeItem item = new GroupNoticeItem();
        item.setGroupId(notice.getGroupId());
        item.setFrom(from);
        item.setNickName(contact != null && !TextUtils.isEmpty(contact.getNickname())
                ? contact.getNickname() : StringUtils.toDisplayId(from));
        item.setType(type.ordinal());
        item.setDateTime(notice.getDateCreated());
        // The template is picked by type ordinal, so group_notice_texts must hold one entry for
        // each Type in declaration order. The nickname is the first format argument and the group
        // name the second.
        item.setContent(String.format(AccountHelper.getContext().getResources()
                .getStringArray(R.array.group_notice_texts)[type.ordinal()], item.getNickName(), notice.getGroupName()));
        // The item is stored before the listener runs, so a listener that reads GroupNoticeDao
        // already finds it.
        GroupNoticeDao.insertNotice(item);
        if (listener != null) {
            listener.onNotice(item);
        }
    }

    /** @return the text of the group-notice session's row: its last notice */
    public static CharSequence getNoticeText(String content) {
        // Null or empty content gives the group_notice_empty string.
        return TextUtils.isEmpty(content) ? AccountHelper.getContext().getString(R.string.group_notice_empty) : content;
    }
}
