/*
 * Searches contacts, friend requests, system notices and chat messages for a keyword from the
 * launching intent, and shows each category in its own list. loadSearchData queries the four
 * stores and collapses the message matches into one summary entry per chat session. bindViews
 * finds the four lists, and setupAdapters attaches an adapter to each list that has results and
 * hides each one that has none. Tapping a message summary opens ShowSearchTextActivity with that
 * session's matches and the keyword. The call order in onCreate matters, since setupAdapters reads
 * both the loaded data and the bound views.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.FriendDao;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.db.SystemNoticeDao;
import com.quatenor.app.model.CustomSystemNotice;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.model.SearchTextEntity;
import com.quatenor.app.model.SimpleSearchTextEntity;
import com.quatenor.app.ui.contact.ECContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseSearchActivity extends Activity {


    private List<ECContacts> contacts;
    private List<NewFriend> newFriends;
    private List<SearchTextEntity> searchEntity;
    private Map<String, List<SearchTextEntity>> groupedSearchEntities;
    private List<CustomSystemNotice> systemNotices;
    private List<SimpleSearchTextEntity> simpleSearchEntities;

    private String keyword;

    private ListView contactListView;
    private ListView messageListView;
    private ListView systemMessageListView;
    private ListView newFriendListView;

    private void loadSearchData(){
        // Each query takes the raw keyword from the intent.
        contacts = ContactSqlManager.searchContacts(keyword, true);
        newFriends = FriendDao.searchFriends(keyword);
        systemNotices = SystemNoticeDao.loadSystemNotices(keyword);
        groupedSearchEntities = MessageSqlManager.getGroupedSearchEntities(keyword);

        simpleSearchEntities = new ArrayList<>();
        SimpleSearchTextEntity ssEntity = null;

        // One summary entry per session, built from its first match
        for(String sessionId : groupedSearchEntities.keySet()){
            // The searchEntity field is reused as the loop's current group of matches.
            searchEntity = groupedSearchEntities.get(sessionId);

            // Each group must hold at least one match; get(0) on an empty group throws.
            SearchTextEntity entity = searchEntity.get(0);

            ssEntity = new SimpleSearchTextEntity();
            // The count is the number of matches in the session, so 3 matches show 3 through
            // R.string.search_message_count.
            ssEntity.setCount(searchEntity.size());
            // The session id is taken from the first match's friend name, not from the map key.
            ssEntity.setSessionId(entity.getFriendName());
            ssEntity.setNickName(entity.getNickName());
            ssEntity.setImage(entity.getFriendImg());
            // The cast requires the map's lists to be ArrayLists; any other List type throws
            // ClassCastException.
            ssEntity.setList((ArrayList<SearchTextEntity>) searchEntity);

            // Entries follow the map's key iteration order, which the click listener relies on
            // because it indexes this same list by position.
            simpleSearchEntities.add(ssEntity);
            ssEntity = null;
        }
    }

    private void bindViews(){
        contactListView = (ListView) findViewById(R.id.searcha_result_contact_rv);
        messageListView = (ListView) findViewById(R.id.searcha_result_message_rv);
        systemMessageListView = (ListView) findViewById(R.id.searcha_result_symessage_rv);
        newFriendListView = (ListView) findViewById(R.id.searcha_result_newFriend_rv);
    }

    private void setupAdapters(){
        // Each section is hidden when its result list is null or empty.
        if(null != contacts && contacts.size() > 0){
            BaseListAdapter<ECContacts> adapter = new BaseListAdapter<ECContacts>(this,contacts,R.layout.base_search_item) {
                @Override
                public void convert(ViewHolder vh, ECContacts item, ViewGroup parent, int position) {
                    // The friend name replaces only a null nickname; an empty nickname is shown as
                    // empty.
                    vh.setText(R.id.name_tv, item.getNickname() == null ? item.getFriendname() : item.getNickname())
                            .setImage(R.id.avatar_iv, item.getHeadimg()).setText(R.id.zaixian_tag, item.getSign());
                }
            };
            contactListView.setAdapter(adapter);
        }else{
            contactListView.setVisibility(View.GONE);
        }

        if(null != newFriends && newFriends.size() > 0){
            BaseListAdapter<NewFriend> adapter = new BaseListAdapter<NewFriend>(this,newFriends,R.layout.base_search_item) {
                @Override
                public void convert(ViewHolder vh, NewFriend item, ViewGroup parent, int position) {
                    vh.setText(R.id.name_tv, item.getNickName() == null ? item.getUserName() : item.getNickName())
                            .setImage(R.id.avatar_iv, item.getHeading()).setText(R.id.zaixian_tag, item.getRemark());
                }
            };
            newFriendListView.setAdapter(adapter);
        }else{
            newFriendListView.setVisibility(View.GONE);
        }

        if(null != systemNotices && systemNotices.size() > 0){
            BaseListAdapter<CustomSystemNotice> adapter = new BaseListAdapter<CustomSystemNotice>(this,systemNotices,R.layout.base_search_item) {
                @Override
                public void convert(ViewHolder vh, CustomSystemNotice item, ViewGroup parent, int position) {
                    // Notices show title and content only, with no avatar.
                    vh.setText(R.id.name_tv, item.getTitle()).setText(R.id.zaixian_tag, item.getContent());
                }
            };
            systemMessageListView.setAdapter(adapter);
        }else{
            systemMessageListView.setVisibility(View.GONE);
        }

        // Tests the grouped map rather than the summary list; both have the same size because each
        // key yields one summary.
        if(null != groupedSearchEntities && groupedSearchEntities.size() > 0){
            BaseListAdapter<SimpleSearchTextEntity> adapter = new BaseListAdapter<SimpleSearchTextEntity>(this,simpleSearchEntities,R.layout.base_search_item) {
                @Override
                public void convert(ViewHolder vh, SimpleSearchTextEntity item, ViewGroup parent, int position) {
                    vh.setText(R.id.name_tv, item.getNickName() == null ? item.getSessionId() : item.getNickName())
                            .setImage(R.id.avatar_iv, item.getImage())
                            .setText(R.id.zaixian_tag, getString(R.string.search_message_count, item.getCount()));
                }
            };
            messageListView.setAdapter(adapter);
            // A session's matches open in ShowSearchTextActivity.
            messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes simpleSearchEntities directly, matching the adapter's
                    // order, and passes that session's full match list.
                    startActivity(new Intent(BaseSearchActivity.this, ShowSearchTextActivity.class)
                            .putParcelableArrayListExtra("TEXTLIST", simpleSearchEntities.get(position).getList())
                            .putExtra("CONTENT", keyword));
                }
            });
        }else{
            messageListView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        keyword = getIntent().getStringExtra("keyword");
        // 加载数据
        loadSearchData();
        // 绑定组件
        bindViews();
        // 构造适配器便于显示搜索到的内容
        setupAdapters();
    }
}
