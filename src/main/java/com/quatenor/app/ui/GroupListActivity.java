/*
 * Shows the user's groups in a list backed by a database cursor and sends each tap either into a
 * chat or into a join request. onCreate builds the list, adapter, header, top bar and popup menu,
 * then registers for two broadcasts. onResume hooks the adapter to GroupDao change notifications,
 * requeries, and starts a server sync once per instance; onPause unhooks it again. Sync
 * completion, group dismissal and the group-delete broadcast all end in the adapter requerying, so
 * rows come from the local store rather than from callback data. The top-right button toggles a
 * popup whose entries depend on the user's level.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.base.ActionPopupWindow;
import com.quatenor.app.common.base.OverflowMenu.PopupMenuItem;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.chatting.base.EmojiconTextView;
import com.quatenor.app.ui.group.ApplyWithGroupPermissionActivity;
import com.quatenor.app.ui.group.GroupService;
import com.quatenor.app.ui.settings.EditConfigureActivity;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.zxing.CaptureActivity;
import com.yuntongxun.ecsdk.ECError;

public class GroupListActivity extends ECSuperActivity implements View.OnClickListener, GroupService.GroupCallback {

    /**
     * Set after the first sync request in onResume, so later resumes of the same instance do not
     * sync again; each new instance starts at false.
     */
    public boolean groupsSynced = false;
    boolean flagUnused = false;
    private ActionPopupWindow popupMenu;
    private ListView groupListView;
    private GroupListActivity.GroupAdapter groupAdapter;
    private boolean needsRefresh = false;
    private PopupMenuItem[] menuItems;
    private ClientUser currentUser;

    /**
     * The list carries a header view, so the adapter handed in here is the header-wrapping one and
     * positions count the header; its getItem yields null for the header row, which the null check
     * below drops.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() == null) {
                return;
            }
            MyEcGroup group = (MyEcGroup) parent.getAdapter().getItem(position);
            if (group == null) {
                return;
            }

            // Joined groups open a chat directly; for the rest the whole group object goes to the
            // permission-request screen under the group_id key.
            if (group.isJoin()) {
                AccountHelper.startChat(GroupListActivity.this, group.getGroupId(), group.getName(), false);
            } else {
                Intent intent = new Intent(GroupListActivity.this, ApplyWithGroupPermissionActivity.class);
                intent.putExtra("group_id", group);
                startActivity(intent);
            }
        }

    }; //itemClickListener

    /**
     * Entries are matched by title text rather than by position, because the menu array holds one
     * or two entries depending on the user's level.
     */
    private final AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The menu is open when an entry is clicked, so this call dismisses it before
            // navigating.
            showPopupMenu();

            String title = menuItems[position].getTitle();
            if ("创建群组".equals(title)) {
                Intent intent = new Intent(GroupListActivity.this, SelectGroupTypeActivity.class);
                startActivity(intent);

            }else if("搜索群组".equals(title)){
                Intent intent = new Intent(GroupListActivity.this, EditConfigureActivity.class);
                // Same extras as the header search row set up in onCreate, so both ways into
                // search open an identical screen.
                intent.putExtra("edit_title", "搜索群组");
                intent.putExtra("edit_hint", "请输入群组id或群组名称");
                intent.putExtra("search_status", 7);
                startActivity(intent);

            } else if ("扫一扫".equals(title)) {
                Intent intent = new Intent(GroupListActivity.this, CaptureActivity.class);
                startActivity(intent);
            }
        }
    }; //menuClickListener

    /**
     * Handles only the two actions registered at the end of onCreate: the package's .inited action
     * starts a group sync, and the group-delete action requeries the list.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if (intent.getAction().equals(getPackageName() + ".inited")) {
            GroupService.syncGroups(GroupListActivity.this);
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

    /**
     * A dismissed group is handled like a finished sync: the list is requeried from the local
     * store.
     */
    @Override
    public void onDismissed(String groupId) {
        onSyncComplete();
    }

    @Override
    public void onGroupInfoChanged(String groupId) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.groups_activity;
    }

    /**
     * Builds the menu once and caches it, so the user's level is read only on the first build.
     * Levels of -1 or below get only the search entry; anything higher also gets create, placed
     * first. Example: level 0 gives create at index 0 and search at index 1.
     */
    void initMenuItems() {
        if (menuItems == null) {

            if (currentUser.getLv() <= -1) {
                menuItems = new PopupMenuItem[1];
                menuItems[0] = new PopupMenuItem("搜索群组");
            }else{
                menuItems = new PopupMenuItem[2];
                menuItems[0] = new PopupMenuItem("创建群组");
                menuItems[0].setIcon(R.drawable.android_overflow_create_group);
                menuItems[1] = new PopupMenuItem("搜索群组");
                menuItems[1].setIcon(R.drawable.android_overflow_search_group);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                this.finish();
                break;
            case R.id.btn_right:
                showPopupMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the popup: an open menu is dismissed; otherwise items and the click listener are
     * attached before showing it anchored to the right top-bar button. Returns silently while the
     * popup is unset.
     */
    private void showPopupMenu() {
        if (popupMenu == null) {
            return;
        }
        if (popupMenu.isMenuShowing()) {
            popupMenu.dismissMenu();
        } else {
            if(menuItems == null){
                initMenuItems();
            }
            popupMenu.setMenuItems(menuItems);
            popupMenu.setOnMenuItemClickListener(menuClickListener);
            popupMenu.showMenu(findViewById(R.id.btn_right), -113.0f, 10.0f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = AccountHelper.getClientUser();
        // With no logged-in client user nothing is built and no broadcasts are registered;
        // onResume detects this through the null adapter.
        if(currentUser == null){
            return;
        }
        if (groupListView != null) {
            groupListView.setAdapter(null);
        }
        // Created before the top bar is wired to this listener, since btn_right calls
        // showPopupMenu, which does nothing while the popup is null.
        popupMenu = new ActionPopupWindow(this);
        groupListView = (ListView) findViewById(R.id.group_list);

        View emptyView = findViewById(R.id.empty_tip_tv);
        // The ListView shows this tip in place of the list whenever the adapter reports no items.
        groupListView.setEmptyView(emptyView);

        View searchView = LayoutInflater.from(this).inflate(R.layout.searchlayout,null);
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupListActivity.this, EditConfigureActivity.class);
                intent.putExtra("edit_title", "搜索群组");
                intent.putExtra("edit_hint", "请输入群组id或群组名称");
                intent.putExtra("search_status", 7);
                startActivity(intent);
            }
        });
        // Added before setAdapter, so the ListView wraps the group adapter together with the
        // header and every group position is shifted by one.
        groupListView.addHeaderView(searchView);

        groupListView.setOnItemClickListener(itemClickListener);
        // Pauses image loading during scroll and fling so fast-moving recycled rows do not start
        // loads.
        groupListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        groupAdapter = new GroupListActivity.GroupAdapter(this);
        groupListView.setAdapter(groupAdapter);

        findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, R.drawable.tabbar_icon_add, null, null, "群组", null, this);

        // These are the two actions that handleReceiver handles.
        registerBroadcastActions(new String[]{getPackageName() + ".inited", "com.yuntonxun.ecdemo.ACTION_GROUP_DEL"});
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so database changes reach the adapter only
        // while the screen is in the foreground; onResume requeries to catch up on anything
        // missed.
        GroupDao.unregisterObserver(groupAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing was set up when onCreate returned early.
        if (groupAdapter == null) {
            return;
        }
        GroupDao.registerObserver(groupAdapter);
        groupAdapter.refreshData();
        if (!groupsSynced) {
            GroupService.syncGroups(this);
            groupsSynced = true;
        }
    }

    @Override
    public void onSyncComplete() {
        groupAdapter.refreshData();
        needsRefresh = true;
    }

    /**
     * Cursor-backed adapter over GroupDao rows; the list is updated by querying again rather than
     * by editing items in place.
     */
    public class GroupAdapter extends BaseAdapter2<MyEcGroup> {
        /**
         * One-dp padding in pixels, applied to avatars showing a real image and removed for the
         * default icon.
         */
        int padding;

        public GroupAdapter(Context context) {
            super(context, new MyEcGroup());
            padding = context.getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
        }

        @Override
        protected MyEcGroup createItem(MyEcGroup prototype, Cursor cursor) {
            MyEcGroup groupInfo = new MyEcGroup();
            groupInfo.setCursor(cursor);
            return groupInfo;
        }

        @Override
        protected void refreshData() {
            // Swaps in a fresh cursor from getGroupCursor(false), then notifies the list so
            // visible rows rebind.
            setCursor(GroupDao.getGroupCursor(false));
            super.notifyDataSetChanged();
        }

        @Override
        protected void onContentChanged() {
            refreshData();
        }

        class GroupViewHolder {
            ImageView avatarView;
            EmojiconTextView nameView;
            TextView subtitleView;
            TextView joinStateView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            // A recycled view without a holder tag is inflated fresh, just as on first use.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.group_item, null);

                holder = new GroupViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.groupitem_avatar_iv);
                holder.nameView = (EmojiconTextView) convertView.findViewById(R.id.group_name);
                holder.joinStateView = (TextView) convertView.findViewById(R.id.join_state);
                convertView.setTag(holder);
            }else{
                holder = (GroupViewHolder) convertView.getTag();
            }

            MyEcGroup group = getItem(position);
            // Rows without a group id are returned without binding.
            if (group == null || group.getGroupId() == null) {
                return convertView;
            }

            String groupImg = group.getGroupImg();
            // Padding is set before the image source is chosen; only the default-icon branch below
            // removes it.
            holder.avatarView.setPadding(padding, padding, padding, padding);
            if (!TextUtils.isEmpty(groupImg)) {

                // The avatar view's tag holds the last http URI loaded into it, set only when such
                // a load completes. Example: a row tagged with URI u and reused for a group whose
                // image is u starts no new load.
                String tag = (String) holder.avatarView.getTag();
                if (tag == null || !tag.equals(groupImg)) {
                    // Remote images go through the loader with group_head as placeholder; local
                    // paths are loaded only if the file exists, wrapped in the loader's file
                    // scheme.
                    if (groupImg.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(groupImg, holder.avatarView, ImageOptions.getDisplayOptions(R.drawable.group_head), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                view.setTag(imageUri);
                            }
                        });
                    } else if (StringUtils.fileExists(groupImg)) {
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(groupImg), holder.avatarView, ImageOptions.getDisplayOptions(R.drawable.group_head));
                    }
                }
            } else {
                // With no image set, the bundled group_head drawable is shown through the loader's
                // drawable scheme, which takes the resource id as text.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.group_head), holder.avatarView, ImageOptions.getDisplayOptions(R.drawable.group_head));
                holder.avatarView.setPadding(0, 0, 0, 0);
            }
            // Falls back to the group id when the name is empty.
            holder.nameView.setText(TextUtils.isEmpty(group.getName()) ? group.getGroupId() : group.getName());
            return convertView;
        }
    }
}
