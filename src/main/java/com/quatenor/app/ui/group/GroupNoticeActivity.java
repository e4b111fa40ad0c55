/*
 * Lists the group notices held by GroupNoticeDao and lets the user answer pending join requests
 * and invitations. onResume reloads the whole list, so notices stored while the screen was away
 * appear when it returns. Each row's agree and refuse buttons call answer. answer sends the reply
 * through GroupService, records the new state in GroupNoticeDao and reloads the list, so the row
 * then shows its state text instead of the buttons.
 */
package com.quatenor.app.ui.group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.db.GroupNoticeDao;
import com.quatenor.app.ui.ECSuperActivity;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 群通知: the stored group notices, newest first; a pending join request or invitation is
 * agreed or refused here.
 */
public class GroupNoticeActivity extends ECSuperActivity implements View.OnClickListener {

    /**
     * The adapter is built on this same list object. loadNotices clears and refills it in place
     * rather than replacing it, so the adapter sees the new items.
     */
    private final List<GroupNoticeItem> notices = new ArrayList<GroupNoticeItem>();
    private NoticeAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.group_notice_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, getString(R.string.group_notice), this);
        ListView listView = (ListView) findViewById(R.id.group_notice_list);
        // The empty view takes the list's place whenever there are zero notices.
        listView.setEmptyView(findViewById(R.id.group_notice_empty));
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNotices();
    }

    private void loadNotices() {
        notices.clear();
        // The whole table is read again on each load, in the order the DAO returns it.
        notices.addAll(GroupNoticeDao.getNotices());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back button is handled here; the row buttons have their own
        // listeners.
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    /** Answers the join request or invitation; once the cloud has taken it the notice shows it. */
    private void answer(final GroupNoticeItem notice, final boolean agree) {
        // Only an invitation is answered as one; every other kind of notice, join requests
        // included, is sent with isInvite false.
        boolean isInvite = notice.getType() == ECGroupNoticeMessage.Type.INVITE.ordinal();
        GroupService.ackJoinRequest(isInvite, notice.getGroupId(), notice.getFrom(),
                agree ? ECAckType.AGREE : ECAckType.REJECT, new GroupService.AckCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // The callback's result is not read: the notice is marked agreed or
                        // refused as soon as the callback arrives.
                        GroupNoticeDao.setState(notice.getId(),
                                agree ? GroupNoticeItem.STATE_AGREED : GroupNoticeItem.STATE_REFUSED);
                        if (agree) {
                            // Only an agreement loads the group's detail.
                            GroupService.loadGroupDetail(notice.getGroupId());
                        }
                        // Reloads from the DAO, so the row now shows its stored state instead of
                        // the buttons.
                        loadNotices();
                    }
                });
    }

    /**
     * Binds rows from the activity's notices list, which this adapter shares.
     */
    private class NoticeAdapter extends BaseListAdapter<GroupNoticeItem> {

        NoticeAdapter() {
            super(GroupNoticeActivity.this, notices, R.layout.group_notice_item);
        }

        @Override
        public void convert(BaseListAdapter.ViewHolder holder, final GroupNoticeItem notice, ViewGroup parent, int position) {
            // For example, a PROPOSE notice in STATE_PENDING shows both buttons and no state text.
            // The same notice in STATE_AGREED shows the agreed text and hides the buttons. Any
            // other kind of notice, including text notices with type -1, shows neither.
            boolean askable = notice.getType() == ECGroupNoticeMessage.Type.PROPOSE.ordinal()
                    || notice.getType() == ECGroupNoticeMessage.Type.INVITE.ordinal();
            boolean pending = askable && notice.getState() == GroupNoticeItem.STATE_PENDING;
            holder.setText(R.id.notice_content, notice.getContent());
            TextView state = holder.getView(R.id.notice_state);
            state.setVisibility(askable && !pending ? View.VISIBLE : View.GONE);
            // Every state other than agreed picks the refused text, but the text is visible only
            // once the notice has been answered.
            state.setText(notice.getState() == GroupNoticeItem.STATE_AGREED ? R.string.group_notice_agreed
                    : R.string.group_notice_refused);
            View agree = holder.getView(R.id.notice_agree);
            View refuse = holder.getView(R.id.notice_refuse);
            agree.setVisibility(pending ? View.VISIBLE : View.GONE);
            refuse.setVisibility(pending ? View.VISIBLE : View.GONE);
            // The listeners are set anew on every bind because rows are recycled, so a reused row
            // answers the notice it now shows.
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(notice, true);
                }
            });
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(notice, false);
                }
            });
        }
    }
}
