/*
 * Shows the signed-in user's contacts in a list, with shortcut rows that open other screens. The
 * launch mode is passed in the arguments and decides what a tap does: browse mode opens a
 * contact's details, and other modes toggle a checkbox selection. onResume loads and flattens the
 * contact groups on a worker thread, then hands them to the inner ArrayAdapter on the UI thread.
 * Selections are kept as adapter indices in a static list that every instance shares. The host
 * activity hears about selection changes and group-card taps through OnContactClickListener.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.image.AvatarLoader;
import com.quatenor.app.ui.contact.MobileContactActivity_Test;
import com.quatenor.app.ui.contact.ECContacts;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends BaseFragment2 {


    /**
     * 该模式下，点击直接进入联系人详情
     */
    public static final int MODE_BROWSE = 1;

    /**
     * 选择名片模式，该模式下列表顶部显示名片项
     */
    public static final int MODE_GROUP_CARD = 2;


    /**
     * Selection mode. Any mode other than MODE_BROWSE shows the row checkboxes, and a tap toggles
     * selection instead of opening details.
     */
    public static final int MODE_PICK = 3;


    /**
     * Used by onResume to run the database load off the UI thread.
     */
    ECHandlerHelper handlerHelper = new ECHandlerHelper();
    private ContactAdapter adapter;
    /**
     * Taken from the host activity in onAttach. It may stay null, so every caller checks it first.
     */
    private OnContactClickListener listener;

    private ListView listView;

    /**
     * 进入模式
     */
    private int mode;


    /**
     * 已选中的项
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * Rebuilt from scratch on each getSelectedContacts call, so it holds only the latest result.
     */
    private ArrayList<ECContacts> selectedContacts;


    /**
     * Inflated and added as a list header only in MODE_GROUP_CARD. This shifts every list position
     * by one.
     */
    private View groupCardView;

    private LinearLayout linearLayout;

    /***
     * 通知选中数量变化
     */
    private void notifySelectedCount(int position) {
        // If the host does not implement the callback, count changes are dropped silently.
        if (listener == null) {
            return;
        }
        listener.onSelectedCountChanged(position);
    }

    /**
     * The mode is stored under the "type" key and read back in onCreate. A fragment built without
     * arguments falls back to MODE_BROWSE there.
     */
    public static ContactListFragment newInstance(int mode) {
        ContactListFragment instance = new ContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mode);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_activity;
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Each shortcut row starts its own screen with a plain intent. Only the search box passes
        // data.
        findView(R.id.mobile_contact_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MobileContactActivity_Test.class));
            }
        });
        findView(R.id.group_list_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupListActivity.class));
            }
        });
        findView(R.id.discussion_list_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DiscussionListActivity.class));
            }
        });
        findView(R.id.conversation_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ConversationListActivity.class));
            }
        });
        findView(R.id.new_friend_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewFriendActivity.class));
            }
        });
        findView(R.id.add_friend_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchFriendActivity.class));
            }
        });
        ((TextView) findView(R.id.search_contact_et)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for any editor action, including on empty text, and returns true so the
                // keyboard action is consumed here.
                startActivity(new Intent(getActivity(), BaseSearchActivity.class).putExtra("keyword", v.getText().toString()));
                return true;
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If an earlier call left a header and adapter on the list, they are detached first.
        // Otherwise a second card header would stack on the first.
        if (listView != null && groupCardView != null) {
            listView.removeHeaderView(groupCardView);
            listView.setAdapter(null);
        }

        listView = (ListView) findView(R.id.address_contactlist);
        View empty = findView(R.id.empty_tip_tv);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(itemClickListener);
        // In card mode the header is added before setAdapter, which older ListView versions
        // require for header views.
        if (mode == MODE_GROUP_CARD) {
            groupCardView = View.inflate(getActivity(), R.layout.group_card_item, null);
            View itemtv = groupCardView.findViewById(R.id.card_item_tv);
            if (itemtv != null) {
                itemtv.setOnClickListener(groupCardClickListener);
            }
            listView.addHeaderView(groupCardView);
        }
        // A new adapter starts empty. Rows appear only after onResume's load posts its result.
        adapter = new ContactAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so on the first attach mode still holds its default 0.
        // The cast then depends only on the activity type.
        if (activity instanceof OnContactClickListener) if (mode != MODE_BROWSE) {
            try {
                listener = (OnContactClickListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnContactClickListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MODE_BROWSE is the fallback only when there are no arguments. A bundle without "type"
        // yields 0, which every check here treats as a non-browse mode.
        int mode = MODE_BROWSE;
        if (getArguments() != null) {
            mode = getArguments().getInt("type");
        }
        this.mode = mode;

        // The static list may have been nulled by any instance's onDetach, so it is recreated
        // before use.
        if (selectedPositions == null) {
            selectedPositions = new ArrayList<Integer>();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The list is static, so detaching one instance wipes the selection for all instances and
        // leaves it null until the next onCreate.
        if (selectedPositions != null) {
            selectedPositions.clear();
            selectedPositions = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on the helper's worker thread. The groups are concatenated in the order returned,
        // so groups of 2 and 3 contacts give a 5-item list.
        handlerHelper.postRunnOnThead(new Runnable() {
            @Override
            public void run() {
                final List<ECContacts> contacts = new ArrayList<ECContacts>();
                for (List<ECContacts> group : ContactSqlManager.loadContactGroups(
                        AccountHelper.getCurrentUserName(), new ArrayList<String>(), false)) {
                    contacts.addAll(group);
                }
                // The adapter is changed only on the UI thread, because its add calls notify the
                // attached ListView.
                ECHandlerHelper.postRunnOnUI(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setContacts(contacts);
                    }
                });
            }
        });
    }


    /**
     * 返回已选中位置对应的联系人
     */
    public ArrayList<ECContacts> getSelectedContacts() {
        // Stored positions are already header-free adapter indices, so they index getItem
        // directly. Null items are skipped.
        selectedContacts = new ArrayList<ECContacts>();
        for (Integer position : selectedPositions) {
            ECContacts ec = adapter.getItem(position);
            if (ec != null) {
                selectedContacts.add(ec);
            }
        }
        return selectedContacts;
    }


    private final OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Header rows come first in ListView positions. In card mode there is one header, so
            // tapping position 3 selects contact 2, and tapping position 0 (the card) returns here
            // because the card has its own click listener.
            int headCount = listView.getHeaderViewsCount();
            if (position < headCount) {
                return;
            }
            position = position - headCount;

            // Guards the tap that can arrive before onResume has filled the adapter.
            if (adapter == null || adapter.getItem(position) == null) {
                return;
            }
            if (mode != MODE_BROWSE) {
                if (selectedPositions.contains(position)) {
                    // Integer.valueOf forces remove(Object). With a plain int, remove(int) would
                    // delete by index: with list [5], tapping row 0 would drop the 5 instead of
                    // doing nothing.
                    selectedPositions.remove(Integer.valueOf(position));
                } else {
                    selectedPositions.add(position);
                }
                // Passes the new total. Then it redraws every row so the checkboxes match the
                // list.
                notifySelectedCount(selectedPositions.size());
                adapter.notifyDataSetChanged();
            } else {
                ECContacts contact = adapter.getItem(position);
                // A negative friend id is treated as no real contact, and a toast is shown instead
                // of opening details.
                if (contact == null || contact.getFriendid() < 0) {
                    ToastUtil.show(R.string.contact_none);
                } else {
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                    intent.putExtra("contactUserName", contact.getFriendname());
                    startActivity(intent);
                }
            }
        }
    };

    private final OnClickListener groupCardClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports taps on the card header to the host. Without a listener, taps do nothing.
            if (listener != null) {
                listener.onGroupCardClicked();
            }
        }
    };


    /**
     * Holds the flat contact list and draws each row. Its indices are the same ones stored in
     * selectedPositions.
     */
    class ContactAdapter extends ArrayAdapter<ECContacts> {

        Context context;

        public ContactAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        public void setContacts(List<ECContacts> contacts) {
            // Clearing with notification off avoids an extra redraw. Turning it back on makes each
            // add notify, so an empty or null list still ends with the list shown empty.
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (contacts != null) for (ECContacts c : contacts) {
                add(c);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder = null;

            // Reuses a recycled row only if it carries a holder. Any other view is replaced by a
            // fresh inflate.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.contact_list_item, null);
                holder = new ContactViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
                holder.accountView = (TextView) convertView.findViewById(R.id.account);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
                holder.tagView = (ImageView) convertView.findViewById(R.id.img_tag);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            ECContacts contacts = getItem(position);
            if (contacts != null) {
                String path = contacts.getHeadimg();
                // An empty head-image path shows the launcher icon. Otherwise the loader gets the
                // full path, the thumbnail and the friend name.
                if (TextUtils.isEmpty(path)) {
                    holder.avatarView.setImageResource(R.drawable.ic_launcher);
                } else {
                    AvatarLoader.loadContactAvatar(path, contacts.getThumbimg(), holder.avatarView, contacts.getFriendname());
                }
                holder.nameView.setText(contacts.getNickname());
                // The status text and tag icon are fixed values, not read from the contact.
                holder.accountView.setText("在线");
                holder.tagView.setImageResource(R.drawable.ic_launcher);
            }
            // A recycled row may come from a different mode or state, so visibility and the
            // checked state are set on every bind.
            if (mode == MODE_BROWSE) {
                holder.selectBox.setVisibility(View.GONE);
            } else {
                holder.selectBox.setVisibility(View.VISIBLE);
                // Compares the raw adapter position, the same header-free index the click handler
                // stored. A null list, after onDetach, shows every box unchecked.
                if (holder.selectBox.isEnabled() && selectedPositions != null) {
                    holder.selectBox.setChecked(selectedPositions.contains(position));
                } else {
                    holder.selectBox.setChecked(false);
                }
            }
            return convertView;
        }

        class ContactViewHolder {

            ImageView avatarView;

            TextView nameView;

            TextView accountView;

            CheckBox selectBox;

            ImageView tagView;
        }


    }

    /**
     * onGroupCardClicked：名片选择
     */
    public interface OnContactClickListener {
        /**
         * Receives the number of selected items after each toggle, not a position.
         */
        void onSelectedCountChanged(int count);

        void onGroupCardClicked();
    }
}
