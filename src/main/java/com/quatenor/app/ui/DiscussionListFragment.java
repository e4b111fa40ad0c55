/*
 * Lists groups from GroupDao.getGroupCursor(true) and keeps the list current from GroupDao content
 * changes, two broadcasts and GroupService callbacks. onResume registers the adapter as an
 * observer, reloads the cursor and registers the broadcast actions. It starts a discussion-group
 * sync on the first resume only, and onPause unregisters the observer. Tapping a joined group
 * opens its chat; any other group opens ApplyWithGroupPermissionActivity. Each refresh path ends
 * in GroupListAdapter.refreshData, which swaps in a new cursor and notifies the list.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.ui.chatting.base.EmojiconTextView;
import com.quatenor.app.ui.group.ApplyWithGroupPermissionActivity;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.group.GroupService;
import com.yuntongxun.ecsdk.ECError;

/**
 * 讨论组列表
 */
public class DiscussionListFragment extends BaseFragment2 implements GroupService.GroupCallback {

    private ListView listView;
    private GroupListAdapter adapter;
    /**
     * Set after the first resume so syncDiscussionGroups runs only once per fragment instance;
     * later updates come through the observer and broadcasts.
     */
    private boolean hasRegisteredListener = false;
    boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.groups_activity_discussion;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // The ".inited" action, prefixed with this app's package name, starts a server sync. The
        // group-delete action only reloads the local cursor.
        if (intent.getAction().equals(getActivity().getPackageName() + ".inited")) {
            GroupService.syncDiscussionGroups(this);
        } else if ("com.yuntonxun.ecdemo.ACTION_GROUP_DEL".equals(intent.getAction())) {
            onSyncComplete();
        }
    }

    @Override
    public void onError(ECError error) {
    }

    @Override
    public void onStateChanged(String groupId, boolean state) {

    }

    @Override
    public void onDismissed(String groupId) {
        // A dismissed group drops out of view by reloading from the database.
        onSyncComplete();
    }

    @Override
    public void onGroupInfoChanged(String groupId) {

    }

    @Override
    protected void onDataLoading() {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onDataRefresh() {

    }

    /**
     * Reloads only when the caller reports this tab selected, the fragment is visible and
     * needsRefresh is still false; onSyncComplete sets it to true.
     */
    public void refreshIfVisible(boolean discussionSelected) {
        if (discussionSelected && isVisible() && !needsRefresh) {
            onSyncComplete();
        }
    }

    @Override
    protected void onDataEmpty() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If this runs again while a list is held, the old list is detached from its adapter
        // before new views are looked up.
        if (listView != null) {
            listView.setAdapter(null);
        }
        // Views are found on the host activity, so these ids must exist in the activity's view
        // hierarchy.
        listView = (ListView) getActivity().findViewById(R.id.group_list_dis);
        TextView emptyView = (TextView) getActivity().findViewById(R.id.empty_tip_tv_dis);
        emptyView.setText(R.string.main_empty_dis);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new GroupListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Loading tips are hidden at once; the empty view covers a list with no rows.
        getActivity().findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerObserver in onResume, so content changes reach the adapter only
        // while the fragment is resumed.
        GroupDao.unregisterObserver(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        GroupDao.registerObserver(adapter);
        adapter.refreshData();
        // These are the same two actions that onBroadcastReceived tells apart.
        String[] actions = {getActivity().getPackageName() + ".inited",
                "com.yuntonxun.ecdemo.ACTION_GROUP_DEL"};
        registerReceiverActions(actions);
        if (!hasRegisteredListener) {
            GroupService.syncDiscussionGroups(this);
            hasRegisteredListener = true;
        }
    }

    @Override
    public void onSyncComplete() {
        adapter.refreshData();
        // Marks that a sync-driven reload has happened, which stops refreshIfVisible from
        // reloading.
        needsRefresh = true;
    }

    /**
     * 列表项点击事件
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (DiscussionListFragment.this.adapter != null) {
                MyEcGroup group = DiscussionListFragment.this.adapter.getItem(position);

                // Groups not joined go to the apply screen instead of the chat.
                if (!group.isJoin()) {
                    Intent intent = new Intent(getActivity(), ApplyWithGroupPermissionActivity.class);
                    // The "group_id" extra carries the whole MyEcGroup, not an id string.
                    intent.putExtra("group_id", group);
                    startActivity(intent);
                } else {
                    AccountHelper.startChat(getActivity(), group.getGroupId(), group.getName(), false);
                }
            }
        }
    };

    boolean needsRefresh = false;

    /**
     * a list item strands for a group
     */
    public class GroupListAdapter extends BaseAdapter2<MyEcGroup> {

        /**
         * One-dp padding in pixels, applied only around a loaded bitmap avatar; the placeholder
         * gets none.
         */
        int itemPadding;

        public GroupListAdapter(Context context) {
            // An empty MyEcGroup is passed as the prototype. createItem ignores it and builds a
            // new one per row.
            super(context, new MyEcGroup());
            itemPadding = context.getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
        }

        @Override
        protected MyEcGroup createItem(MyEcGroup prototype, Cursor cursor) {
            // A fresh MyEcGroup per row, filled from the cursor at its current position.
            MyEcGroup group = new MyEcGroup();
            group.setCursor(cursor);
            return group;
        }

        @Override
        protected void refreshData() {
            // A new cursor replaces the old one on every reload, so each refresh queries the
            // database again.
            setCursor(GroupDao.getGroupCursor(true));
            super.notifyDataSetChanged();
        }

        @Override
        protected void onContentChanged() {
            // Called for GroupDao changes while the adapter is registered, and reloads the same
            // way as a manual refresh.
            refreshData();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            GroupItemHolder holder = null;
            // A recycled row without a holder tag is inflated fresh; otherwise its holder is
            // reused.
            if (view == null || view.getTag() == null) {
                view = View.inflate(this.context, R.layout.group_item, null);
                holder = new GroupItemHolder();
                holder.avatarView = (ImageView) view.findViewById(R.id.groupitem_avatar_iv);
                holder.nameView = (EmojiconTextView) view.findViewById(R.id.group_name);
                holder.idView = (TextView) view.findViewById(R.id.group_id);
                holder.stateView = (TextView) view.findViewById(R.id.join_state);
                view.setTag(holder);
            } else {
                holder = (GroupItemHolder) view.getTag();
            }

            MyEcGroup group = getItem(position);
            if (group != null) {
                // Padding is set in both branches because a recycled row may still carry the other
                // state.
                Bitmap avatarBitmap = AvatarLoader.getBitmap(group.getGroupId());
                if (avatarBitmap != null) {
                    holder.avatarView.setImageBitmap(avatarBitmap);
                    holder.avatarView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                } else {
                    holder.avatarView.setImageResource(R.drawable.group_head);
                    holder.avatarView.setPadding(0, 0, 0, 0);
                }

                // A group with an empty name shows its id instead.
                holder.nameView.setText(TextUtils.isEmpty(group.getName()) ? group.getGroupId() : group.getName());
                // The id is formatted by StringUtil.formatGroupId and placed into the
                // discussion-id format string.
                holder.idView.setText(getString(R.string.str_dis_id_fmt, StringUtil.formatGroupId(group.getGroupId())));
                // The joined label appears only for joined groups and is removed from layout
                // otherwise.
                holder.stateView.setText(group.isJoin() ? "已加入" : "");
                holder.stateView.setVisibility(group.isJoin() ? View.VISIBLE : View.GONE);
            }

            return view;
        }

        class GroupItemHolder {
            ImageView avatarView;
            EmojiconTextView nameView;
            TextView idView;
            TextView stateView;
        }
    }
}
