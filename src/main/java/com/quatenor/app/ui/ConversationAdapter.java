/*
 * Binds chat sessions from the session cursor into conversation rows. createItem turns each cursor
 * row into a ChatSessionInfo and, for group addresses, adds a comma-joined list of member
 * nicknames. getView then picks a title, builds the last-message preview with its time and
 * send-status icon, and sets the unread badge or dot, the avatar and the mute icon. Two fixed user
 * names get their own title, preview and avatar. refreshData tells the listener, swaps in a fresh
 * session cursor and redraws, and content changes from the base adapter take the same path.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.common.utils.FileUtils;
import com.quatenor.app.common.utils.ResourceUtil;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.db.GroupMessageDao;
import com.quatenor.app.db.SystemNoticeDao;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.ui.chatting.base.EmojiconTextView;
import com.quatenor.app.ui.chatting.model.ChatSessionInfo;
import com.quatenor.app.ui.contact.ContactStateHelper;
import com.quatenor.app.ui.group.GroupNoticeHelper;
import com.quatenor.app.util.ImageOptions;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;

public class ConversationAdapter extends BaseAdapter2<ChatSessionInfo> {
    private OnConversationChangedListener listener;
    public static int unreadCount = 0;
    public static int pendingCount = 0;
    private static final String TAG = "ConversationAdapter";

    /**
     * Reads a one-dp padding size and two text color lists: index 0 for normal names and index 1
     * for online names.
     */
    public ConversationAdapter(Context context, OnConversationChangedListener listener) {
        super(context, new ChatSessionInfo());
        this.listener = listener;
        paddingPx = context.getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
        textColors = new ColorStateList[2];
        textColors[0] = ResourceUtil.getColorStateList(context, R.color.normal_text_color);
        textColors[1] = ResourceUtil.getColorStateList(context, R.color.ccp_list_textcolor_three);

    }


    /**
     * Compares the stored status number with the SDK enum ordinals. Failed and sending messages
     * get an icon, and anything else returns null, so no left drawable is shown.
     */
    public static Drawable getStatusIcon(Context context, ChatSessionInfo conversation) {
        if (conversation.getStatus() == ECMessage.MessageStatus.FAILED.ordinal()) {
            return StringUtil.getDrawable(context, R.drawable.msg_state_failed);
        }

        if (conversation.getStatus() == ECMessage.MessageStatus.SENDING.ordinal()) {
            return StringUtil.getDrawable(context, R.drawable.msg_state_sending);
        }

        return null;
    }

    /**
     * Only user names starting with "g" in any case read the session's mute flag. Every other
     * conversation counts as not muted, so its mute icon stays hidden.
     */
    private boolean isNotMuted(ChatSessionInfo item) {
        String address = item.getUserName();
        if (address.toLowerCase().startsWith("g")) {
            return item.isNotMuted();
        } else {
            return true;
        }
    }

    @Override
    protected ChatSessionInfo createItem(ChatSessionInfo src, Cursor cursor) {
        // A fresh object is built from the cursor row each time. The src argument is not used
        // here.
        ChatSessionInfo item = new ChatSessionInfo();
        item.loadFromCursor(cursor);
        if (item.getAddress() != null) {
            // For sessions whose address ends in this group suffix, member ids are turned into
            // nicknames and joined with commas. Ids with no nickname list, or an empty result,
            // leave memberNames unset.
            if (item.getAddress().endsWith("@priategroup.com")) {
                ArrayList<String> list = GroupMemberSqlManager.getMemberNames(item.getUserName());
                if (list != null) {
                    ArrayList<String> sourceNames = ContactSqlManager.getNicknamesByIds(list.toArray(new
                            String[0]));
                    if (sourceNames != null && !sourceNames.isEmpty()) {
                        String memberNames = StringUtil.join(sourceNames, ",");
                        item.setMemberNames(memberNames);
                    }
                }
            }
        }
        return item;
    }

    /**
     * 获取会话最后一条消息更新时间
     */
    protected final CharSequence getUpdateTimeText(ChatSessionInfo conversation) {
        // A sending status wins over the timestamp. A zero or negative timestamp gives an empty
        // string, and otherwise the time is formatted with style 3 and trimmed.
        if (conversation.getStatus() == ECMessage.MessageStatus.SENDING.ordinal()) {
            return context.getString(R.string.conv_msg_sending);
        }
        if (conversation.getTimestamp() <= 0) {
            return "";
        }
        return DateFormats.formatTime(conversation.getTimestamp(), 3).trim();
    }

    /**
     * Builds the preview in three steps: an optional sender prefix for group chats, an optional
     * count for muted sessions, then a type label or the text content. Two special cases return
     * early.
     */
    protected final CharSequence getLastMessageText(ChatSessionInfo item) {
        if (item == null) {
            return "";
        }
        if ("10089".equals(item.getUserName())) {
            return GroupNoticeHelper.getNoticeText(item.getContent());
        }

        String lastMsg = "";
        // In group chats, messages from someone else are prefixed with the sender's group
        // nickname, or with their display id when there is no nickname. The user's own messages
        // get no prefix.
        if (item.getUserName().toUpperCase().startsWith("G")
                && item.getSenderId() != null
                && AccountHelper.getCurrentUserName() != null
                && !item.getSenderId().equals(AccountHelper.getCurrentUserName())
            ) {

            String nickname = GroupMemberSqlManager.getMemberNickname(item.getUserName(), item.getSenderId());
            if (!TextUtils.isEmpty(nickname)) {
                lastMsg += nickname + ": ";
            } else {
                lastMsg += StringUtils.toDisplayId(item.getSenderId()) + ": ";
            }
        }
        // For muted sessions with more than one unread message, the count goes in front. With 4
        // unread from member A, the preview becomes "[4条]A: " plus the content.
        if (!item.isNotMuted()) {
            if (item.getUnreadCount() > 1) {
                lastMsg = "[" + item.getUnreadCount() + "条]" + lastMsg;
            }
        }


        // Voice, file, image, video and location messages show a fixed label instead of their
        // content.
        if (item.getMsgType() == ECMessage.Type.VOICE.ordinal()) {
            lastMsg += context.getString(R.string.app_voice);
        } else if (item.getMsgType() == ECMessage.Type.FILE.ordinal()) {
            lastMsg += context.getString(R.string.app_file);
        } else if (item.getMsgType() == ECMessage.Type.IMAGE.ordinal()) {
            lastMsg += context.getString(R.string.app_pic);
        } else if (item.getMsgType() == ECMessage.Type.VIDEO.ordinal()) {
            lastMsg += context.getString(R.string.app_video);
        } else if (item.getMsgType() == ECMessage.Type.LOCATION.ordinal()) {
            lastMsg += context.getString(R.string.app_location);
        } else {
            String content = item.getContent();
            // A friend-notice message replaces its content with a fixed verification prompt but
            // keeps any sender or count prefix.
            if (content != null && content.startsWith(StringUtils.FRIEND_NOTICE_PREFIX)) {
                return lastMsg + "开启了好友验证，你还不是他(她)好友。请发送好友验证请求，对方验证通过后，才能聊天。";
            }
            // For this fixed user name, the summary from SystemNoticeDao replaces the whole
            // preview, and any prefix is dropped.
            if (item.getUserName().equals("39_38fule")) {
                return SystemNoticeDao.getNoticeSummary();
            }
            if (content != null) {
                lastMsg += item.getContent();
            }
        }
        return lastMsg;
    }

    static class ConversationViewHolder {
        ImageView avatarView;
        ImageView prospectView;
        EmojiconTextView nicknameView;
        TextView badgeView;
        TextView updateTimeView;
        EmojiconTextView lastMsgView;
        ImageView inputTextView;
        ImageView muteView;
    }

    int paddingPx;
    private ColorStateList[] textColors;

    private void applyNameColor(EmojiconTextView nicknameView, String username) {
        if (ContactStateHelper.isOnline(username)) {
            nicknameView.setTextColor(textColors[1]);
        } else {
            nicknameView.setTextColor(textColors[0]);
        }
    }


    /**
     * Counts above 100 show "..." (101 gives "...", 100 gives "100"). The badge and dot are both
     * set on every bind, because rows are recycled.
     */
    private void bindBadge(ConversationViewHolder holder, ChatSessionInfo info) {
        final String unreadCount = info.getUnreadCount() > 100 ? "..." : String.valueOf(info.getUnreadCount());
        holder.badgeView.setText(unreadCount);
        // This fixed user name never shows a number. It shows the dot only while SystemNoticeDao
        // reports a new notice.
        if (info.getUserName().equals("39_38fule")) {
            if (SystemNoticeDao.hasNewNotice()) {
                holder.badgeView.setVisibility(View.GONE);
                holder.prospectView.setVisibility(View.VISIBLE);

            } else {
                holder.badgeView.setVisibility(View.GONE);
                holder.prospectView.setVisibility(View.GONE);
            }
        } else if (info.getUnreadCount() == 0) {
            holder.badgeView.setVisibility(View.GONE);
            holder.prospectView.setVisibility(View.GONE);

        } else {
            // Unread sessions show the number when not muted. Muted ones show only the dot.
            if (info.isNotMuted()) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.prospectView.setVisibility(View.GONE);
            } else {
                holder.prospectView.setVisibility(View.VISIBLE);
                holder.badgeView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void refreshData() {
        if (listener != null) {
            listener.onConversationChanged();
        }
        setCursor(GroupMessageDao.getSessionCursor());
        super.notifyDataSetChanged();
    }

    @Override
    protected void onContentChanged() {
        refreshData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Same recycling rule as other lists: only a row that carries a holder is reused.
        ConversationViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.conversation_item, null);
            holder = new ConversationViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.prospectView = (ImageView) convertView.findViewById(R.id.avatar_prospect_iv);
            holder.nicknameView = (EmojiconTextView) convertView.findViewById(R.id.nickname_tv);
            holder.badgeView = (TextView) convertView.findViewById(R.id.tipcnt_tv);
            holder.updateTimeView = (TextView) convertView.findViewById(R.id.update_time_tv);
            holder.lastMsgView = (EmojiconTextView) convertView.findViewById(R.id.last_msg_tv);
            holder.inputTextView = (ImageView) convertView.findViewById(R.id.image_input_text);
            holder.muteView = (ImageView) convertView.findViewById(R.id.image_mute);

            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }

        ChatSessionInfo item = getItem(position);
        // Items whose content starts with FRIEND_REQUEST_PREFIX get a new row without binding any
        // field, so that a reused row's conversation does not show for them.
        if (item == null || (item.getContent() != null
                && item.getContent().startsWith(StringUtils.FRIEND_REQUEST_PREFIX))) {
            return View.inflate(context, R.layout.conversation_item, null);
        }

        // For ordinary sessions, each later non-empty value overrides the earlier one. The address
        // (unless it is "0") or the display id comes first, then the nickname (unless it is "0"),
        // then the member names. So a group with member names always shows them.
        if (item.getUserName().equals("39_38fule")) {
            holder.nicknameView.setText("系统消息");

        } else if (item.getUserName().equals("10089")) {
            holder.nicknameView.setText(AccountHelper.getContext().getString(R.string.group_notice));
        } else {
            if (StringUtils.isNotEmpty(item.getAddress()) && !item.getAddress().equals("0")) {
                holder.nicknameView.setText(item.getAddress());
            } else {
                holder.nicknameView.setText(StringUtils.toDisplayId(item.getUserName()));
            }
            if (StringUtils.isNotEmpty(item.getNickname()) && !item.getNickname().equals("0")) {
                holder.nicknameView.setText(item.getNickname());
            }
            if (StringUtils.isNotEmpty(item.getMemberNames())) {
                holder.nicknameView.setText(item.getMemberNames());
            }
        }
        // The status icon and time are set only when the preview is non-empty. The preview text
        // itself is always set, even to empty.
        String text = (String) getLastMessageText(item);
        if (!("".equals(text))) {
            holder.lastMsgView.setCompoundDrawables(getStatusIcon(context, item), null, null, null);
            holder.updateTimeView.setText(getUpdateTimeText(item));
        }
        holder.lastMsgView.setText(text);
        bindBadge(holder, item);
        // The typing indicator is always hidden in this adapter.
        holder.inputTextView.setVisibility(View.GONE);

        // Group avatars that start with "http" load as URLs. Anything else is wrapped as a file
        // URI, and group_head is the fallback image in every case.
        if (item.getUserName().toUpperCase().startsWith("G")) {
            if (!TextUtils.isEmpty(item.getAvatar()) && item.getAvatar().startsWith("http")) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarView, ImageOptions
                        .forResource(R.drawable.group_head));
            } else {
                if (FileUtils.fileExists(item.getAvatar())) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(item.getAvatar()),
                            holder.avatarView, ImageOptions.forResource(R.drawable.group_head));
                } else {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(item.getAvatar()),
                            holder.avatarView, ImageOptions.forResource(R.drawable.group_head));
                }
            }
        } else if (item.getUserName().equals("10089")) {
            holder.avatarView.setImageResource(R.drawable.group_notice_icon);
        } else if (item.getUserName().equals("39_38fule")) {
            holder.avatarView.setImageResource(R.drawable.system_message);
        } else {
            // Ordinary contacts with no avatar path get the gray placeholder. Otherwise the loader
            // gets the path, thumbnail and user name.
            String path = item.getAvatar();
            if (TextUtils.isEmpty(path)) {
                holder.avatarView.setImageResource(R.drawable.icon_touxiang_persion_gray);
            } else {
                AvatarLoader.loadContactAvatar(path, item.getThumbImage(), holder.avatarView, item.getUserName());
            }

        }
        // The mute icon shows only for "g" sessions whose flag says muted, per isNotMuted.
        holder.muteView.setVisibility(isNotMuted(item) ? View.GONE : View.VISIBLE);

        return convertView;
    }

}
