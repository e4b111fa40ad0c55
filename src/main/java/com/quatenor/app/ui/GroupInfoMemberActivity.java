/*
 * Shows the members of the group named by the group_id extra in a two-line list: the name on top
 * and a role label below. A tap opens GroupMemberDetalActivity with the group id and the member's
 * name. The members are read from GroupMemberSqlManager on every resume, so changes made on the
 * detail screen appear on return.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.group.GroupMemberDetalActivity;

import java.util.ArrayList;

/**
 * All members of the group (extra group_id), owner and managers first; a tap opens the member's
 * profile.
 */
public class GroupInfoMemberActivity extends ECSuperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String groupId;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Can be null if the extra is missing; it is passed on unchanged to the query and to the
        // detail screen.
        groupId = getIntent().getStringExtra("group_id");
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, getString(R.string.group_member_list), this);
        listView = (ListView) findViewById(R.id.member_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Final so that the anonymous adapter below can read it.
        final String[] roles = getResources().getStringArray(R.array.group_member_roles);
        ArrayList<MyGroupMember> members = GroupMemberSqlManager.getCurrentMembersOrdered(groupId);
        // A new adapter on each resume replaces the whole list, keeping the order the query
        // returned.
        listView.setAdapter(new ArrayAdapter<MyGroupMember>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, members) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                MyGroupMember member = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(member.getDisplayName() == null
                        ? member.getName() : member.getDisplayName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(roles[Math.min(member.getRole(), 3)]);
                return view;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent, so it comes from the list currently shown.
        MyGroupMember member = (MyGroupMember) parent.getItemAtPosition(position);
        startActivity(new Intent(this, GroupMemberDetalActivity.class).putExtra("group_id", groupId)
                .putExtra(GroupMemberDetalActivity.EXTRA_MEMBER_KEY, member.getName()));
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back button has this listener, so any click closes the screen.
        finish();
    }
}
