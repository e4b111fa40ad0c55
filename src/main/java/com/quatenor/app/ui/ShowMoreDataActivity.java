/*
 * Runs the contact search: each inserted character queries the local contact table with the full
 * input text and replaces the adapter's rows. A tap opens the contact's details page.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.adapter.SearchResultAdapter;
import com.quatenor.app.common.base.CCPClearEditText;
import com.quatenor.app.db.ContactSqlManager;

/**
 * Search screen that watches the input box: the typed text finds the local contacts, and a row
 * opens the contact.
 */
public class ShowMoreDataActivity extends ECSuperActivity implements
		TextWatcher,OnItemClickListener {

	private CCPClearEditText searchInput;
	private ListView resultList;
	private SearchResultAdapter adapter;
	
	private void initViews() {
		searchInput = (CCPClearEditText) findViewById(R.id.search_flite);
		resultList = (ListView)findViewById(R.id.searcha_result_lv);
		View emptyView = findViewById(R.id.empty_search_tv);
		// The empty view shows while the list has no items.
		resultList.setEmptyView(emptyView);
		// The adapter starts empty, so the empty view shows until the first query returns rows.
		adapter = new SearchResultAdapter(this);
		resultList.setAdapter(adapter);
		searchInput.addTextChangedListener(this);
		resultList.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_showmoredata;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's friend name is passed as "contactUserName" to the contact details
		// screen.
		startActivity(new Intent(this, ContactInfoActivity.class)
				.putExtra("contactUserName", adapter.getItem(position).getFriendname()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A query runs only when characters were inserted, count > 0; an edit that only removes
		// text leaves the previous results listed.
		if(count > 0) {
			String input = s.toString();
			// The whole current text is searched each time, not just the inserted part. For
			// example, typing "ab" runs queries for "a" and then "ab".
			adapter.setData(ContactSqlManager.searchContacts(input, true));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
