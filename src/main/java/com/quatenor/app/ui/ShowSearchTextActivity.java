/*
 * Lists message search results passed in by the caller and opens the chat for a tapped result. The
 * list and the search text are read from the intent before the views exist. The adapter is then
 * rebuilt from them each time the screen resumes.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.adapter.SearchTextAdapter;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.model.SearchTextEntity;

import java.util.ArrayList;

public class ShowSearchTextActivity extends ECSuperActivity implements
		View.OnClickListener, OnItemClickListener {

	private ListView resultListView;
	private SearchTextAdapter adapter;
	private Intent intent;
	private ArrayList<SearchTextEntity> textList;
	private String content;
	
	private void readIntentExtras() {
		intent = getIntent();
		// "TEXTLIST" holds the result rows and "CONTENT" the searched text, which the adapter also
		// receives.
		textList = intent.getParcelableArrayListExtra("TEXTLIST");
		content = intent.getStringExtra("CONTENT");
		if(textList == null){
			return;
		}
	}
	
	private void initListView(){
		resultListView = (ListView) this
				.findViewById(R.id.searcha_result_text_lv);
		View emptyView = findViewById(R.id.empty_search_text_tv);
		resultListView.setEmptyView(emptyView);
		resultListView.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.readIntentExtras();
		this.getTopBarView().setTopBarToStatus(1, R.drawable.arrows_left,
				null, "搜索消息", this);
		this.initListView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_showsearchtext;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is recreated from the same list on every resume, so the rows always mirror
		// the intent's data.
		adapter = new SearchTextAdapter(textList,this,content);
		resultListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The top bar's back button; setTopBarToStatus registered this activity as its listener.
		case R.id.btn_left:
			this.hideSoftKeyboard();
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes textList directly, which lines up because the adapter was built
		// from this same list.
		SearchTextEntity entity = textList.get(position);
		// The last argument is false when the friend name starts with "G" or "g", and true
		// otherwise.
		AccountHelper.startChat(this, entity.getFriendName(),
                entity.getNickName(), !entity.getFriendName().toUpperCase().startsWith("G"));
	}
}
