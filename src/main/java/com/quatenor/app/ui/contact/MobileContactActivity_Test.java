/*
 * Shows the contacts that ContactSqlManager loads for the current user name in a pinned-header
 * expandable list, and opens ContactInfoActivity when a contact row is tapped. onCreate sets up
 * the top bar and binds the list and its child click listener. onResume then calls loadContacts,
 * which rebuilds the group names and child lists and puts an empty-named group backed by
 * firstGroupChildren at index 0. It creates the adapter and pinned header on the first call and
 * only swaps the data on later calls. expandedGroup and lastGroupCount carry state from one reload
 * to the next, and a child click records the tapped group in expandedGroup.
 */
package com.quatenor.app.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.core.ECArrayLists;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.ui.ContactInfoActivity;
import com.quatenor.app.ui.ECSuperActivity;

import java.util.ArrayList;

public class MobileContactActivity_Test extends ECSuperActivity implements
		OnClickListener {

	private static final String TAG = "MobileContactActivity_Test";
	private PinnedHeaderExpandableListView listView;
	private int pendingGroup = -1;
	/**
	 * Read by loadContacts as expandedGroup - 1. A child click sets it to the tapped group, and a
	 * reload sets it to the group count whenever that count changes.
	 */
	private int expandedGroup = 0;
	private ArrayList<ArrayList<ECContacts>> groupedContacts;
	private ArrayList<String> groupNames = new ECArrayLists();
	/**
	 * Set to the current activity in onCreate.
	 */
	public static MobileContactActivity_Test instance;

	public MobileContactActivity_Test() {
		// Looks up the tapped contact by group and child index. A null contact or an empty friend
		// name shows a toast and returns false, so the click is not consumed.
		childClickListener = new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView expandableListView,
					View view, int groupPosition, int childPosition, long id) {
				ECContacts friend = groupedContacts.get(groupPosition).get(
						childPosition);
				if (friend == null || TextUtils.isEmpty(friend.getFriendname())) {
					ToastUtil.show(R.string.contact_none);
					return false;
				}
				expandedGroup = groupPosition;

				Intent it = new Intent(MobileContactActivity_Test.this,
						ContactInfoActivity.class);
				// The detail screen receives the user name, the nickname and the whole contact
				// object.
				it.putExtra("contactUserName", friend.getFriendname());
				it.putExtra("contactNickName", friend.getNickname());
				it.putExtra("contact", friend);
				startActivity(it);

				return true;
			}
		};
		lastGroupCount = 0;
		// One list object is reused on every reload as the children of the prepended group 0.
		firstGroupChildren = new ArrayList();
	}

	private void initListView() {
		listView = (PinnedHeaderExpandableListView) findViewById(R.id.explistview);
		listView.setOnChildClickListener(childClickListener);
	}

	private void loadContacts() {
		// Cleared because loadContactGroups fills this same list, so names would pile up over
		// repeated resumes.
		if (!this.groupNames.isEmpty()) {
			this.groupNames.clear();
		}
		groupedContacts = ContactSqlManager.loadContactGroups(
				AccountHelper.getCurrentUserName(), groupNames, true);
		// The empty name and firstGroupChildren are inserted at the same index, which keeps names
		// and child lists aligned. Every loaded group shifts up by one.
		groupNames.add(0, "");
		groupedContacts.add(0, firstGroupChildren);
		// The first load inflates the pinned header and creates the adapter. Later loads only pass
		// the new data to the existing adapter.
		if (adapter == null) {
			listView.setHeaderView(LayoutInflater.from(this).inflate(R.layout.group_head, listView, false));
			adapter = new ContactExpandableAdapter(this, listView, 1);
			adapter.setData(groupNames, groupedContacts);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(groupNames, groupedContacts);
		}
		// Example: if the group count goes from 3 to 4, expandedGroup becomes 4, so the group at
		// index 3, the last one, is the one checked below.
		if (lastGroupCount != groupNames.size()) {
			expandedGroup = groupNames.size();
		}
		lastGroupCount = groupNames.size();
		// re-open the last expanded group so its children are refreshed
		if (expandedGroup - 1 > 0
				&& adapter.getGroupState(expandedGroup - 1) == 1) {
			// The condition skips index 0, the prepended empty group. Adapter state and view are
			// collapsed and then expanded together so the two stay in step.
			adapter.setGroupExpanded(expandedGroup - 1, 0);
			this.listView.collapseGroup(expandedGroup - 1);
			adapter.setGroupExpanded(expandedGroup - 1, 1);
			this.listView.expandGroup(expandedGroup - 1);
		}
	}

	public ContactExpandableAdapter adapter;
	private ArrayList firstGroupChildren;
	private OnChildClickListener childClickListener;
	private int lastGroupCount;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_main;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			hideSoftKeyboard();
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1,
				getString(R.string.mobile_contact), this);
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list reflects the database whenever the screen comes
		// back to the foreground.
		loadContacts();
	}

}
