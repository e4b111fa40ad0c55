/*
 * Shows the stored system notices as a plain list of titles. They are reloaded from
 * SystemNoticeDao into notices on every resume, and the adapter's strings mirror that list's
 * order. A tap passes the notice at the same position to NoticeInfoActivity. While resumed, the
 * screen publishes itself in the static activeInstance.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.db.SystemNoticeDao;
import com.quatenor.app.model.CustomSystemNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * The system notices, newest first; a tap opens the notice (NoticeInfoActivity).
 */
public class SystemmessageActivity extends ECSuperActivity implements View.OnClickListener {

    /** The screen while it shows; notices then come without a notification. */
    public static SystemmessageActivity activeInstance;

    /**
     * Kept parallel to the adapter's strings: index i in both is the same notice, which the click
     * handler relies on.
     */
    private final List<CustomSystemNotice> notices = new ArrayList<CustomSystemNotice>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.system_message_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, getString(R.string.system_message), this);
        ListView listView = (ListView) findViewById(R.id.system_message_lv);
        listView.setEmptyView(findViewById(R.id.empty_conversation_tv));
        // Holds only the text of each row; the notices themselves stay in the list above.
        adapter = new ArrayAdapter<String>(this, R.layout.chatting_item, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole notice goes into the intent as an extra, looked up by the tapped
                // position.
                startActivity(new Intent(SystemmessageActivity.this, NoticeInfoActivity.class)
                        .putExtra("notice", notices.get(position)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so it is non-null only while this screen is in the
        // foreground.
        activeInstance = this;
        notices.clear();
        notices.addAll(SystemNoticeDao.loadSystemNotices(""));
        adapter.clear();
        for (CustomSystemNotice notice : notices) {
            // A notice with a null title shows its content instead.
            adapter.add(notice.getTitle() != null ? notice.getTitle() : notice.getContent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activeInstance = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }
}
