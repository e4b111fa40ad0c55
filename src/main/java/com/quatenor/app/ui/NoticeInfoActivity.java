/*
 * Shows one system notice in full. onCreate reads the CustomSystemNotice from the notice extra,
 * binds the three text views, and then fills them. showNotice needs both the notice and the views,
 * so it must come last.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.CustomSystemNotice;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeInfoActivity extends ECSuperActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private CustomSystemNotice notice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_noticeinfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                this.finish();
                break;
        }
    }
    /**
     * 初始化消息
     */
    private void showNotice() {
        // The title is set only when it is not blank. A blank title leaves the layout's own text.
        if (StringUtils.isNotBlank(notice.getTitle())) {
            titleView.setText(notice.getTitle());
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // getDate is handed to Date, which reads it as milliseconds since the epoch, and is shown
        // in the device's default time zone.
        dateView.setText(format.format(new Date(notice.getDate())));
        // Two full-width spaces indent the first line of the content.
        contentView.setText("　　"+notice.getContent());
    }
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_info_title);
        dateView = (TextView) findViewById(R.id.tv_info_date);
        contentView = (TextView) findViewById(R.id.tv_info_content);
    }
    private void loadNotice() {
        Intent intent = getIntent();
        notice = intent.getParcelableExtra("notice");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(-1, R.drawable.topbar_back_bt, null, "消息详情", this);
        loadNotice();
        bindViews();
        showNotice();

    }
}
