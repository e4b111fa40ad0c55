/*
 * Entry screen for adding friends, with two ways in. The two check boxes pick the search type, 0
 * or 1, and the chosen one is drawn at full alpha. Tapping the input row opens
 * EditConfigureActivity with a title, a hint, the type and the status as extras. Tapping the scan
 * row opens CaptureActivity. The top layout is visible only when the user's status is 1. That
 * status is read once in onCreate and applied on every resume.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.ui.settings.EditConfigureActivity;
import com.quatenor.app.util.zxing.CaptureActivity;

public class SearchFriendActivity extends ECSuperActivity implements OnClickListener, CompoundButton.OnCheckedChangeListener{
    private CheckBox image1CheckBox;
    private CheckBox image2CheckBox;
    private TextView textView1;
    private TextView textView2;
    private LinearLayout editTextLayout;
    private LinearLayout scanLayout;
    private LinearLayout searchTopLayout;

    /**
     * Set to 0 by the first box and 1 by the second, then sent as "search_type".
     */
    private int searchType = 0;
    /**
     * Nothing in this class changes this value, so "search_status" is always sent as 0.
     */
    private int searchStatus = 0;
    private Intent intent;
    /**
     * Loaded once in onCreate, so a status change after the screen is created is not reflected by
     * updateTopLayout.
     */
    private int userStatus;

    private void updateTopLayout(){
        if (userStatus == 1) {
            searchTopLayout.setVisibility(View.VISIBLE);
        }else{
            searchTopLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(){
        searchTopLayout = (LinearLayout) findViewById(R.id.layout_search_top);
        image1CheckBox = (CheckBox) findViewById(R.id.image1);
        image1CheckBox.setOnCheckedChangeListener(this);
        image2CheckBox = (CheckBox) findViewById(R.id.image2);
        image2CheckBox.setOnCheckedChangeListener(this);
        scanLayout = (LinearLayout) findViewById(R.id.layout_sao);
        scanLayout.setOnClickListener(this);
        editTextLayout = (LinearLayout) findViewById(R.id.edittext);
        editTextLayout.setOnClickListener(this);
    }

    private void loadUserStatus () {
        userStatus = AccountHelper.getClientUser().getStatus();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_searchfriend;
    }



    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.image1:
                    searchType = 0;
                    image1CheckBox.setAlpha(1.0f);
                    image2CheckBox.setAlpha(0.5f);
                break;
            case R.id.image2:
                    searchType = 1;
                    image2CheckBox.setAlpha(1.0f);
                    image1CheckBox.setAlpha(0.5f);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.edittext:
                intent = new Intent(this, EditConfigureActivity.class);
                intent.putExtra("edit_title", "搜索新朋友");
                intent.putExtra("edit_hint", "请输入搜索内容");
                intent.putExtra("search_type", searchType);
                intent.putExtra("search_status", searchStatus);
                startActivity(intent);
                break;
            // The scan row opens the QR scanner without passing any extras.
            case R.id.layout_sao:
                intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_left:
                this.hideSoftKeyboard();
                this.finish();
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1 , R.drawable.topbar_back_bt, null, "添加好友", this);
        loadUserStatus();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so searchTopLayout and userStatus are already set here.
        updateTopLayout();
    }
}
