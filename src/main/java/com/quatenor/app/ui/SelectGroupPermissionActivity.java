/*
 * Offers three group permission rows and works in two modes, chosen by the "type" intent extra.
 * With the extra, the chosen permission's label is put under "groupperssion" in the launching
 * intent, returned as RESULT_OK, and the screen finishes. Without it, the matching permission is
 * set on the group from the "group" extra and the group is forwarded to CityPickerActivity. This
 * screen stays open, so back returns to it.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.quatenor.app.R;
import com.yuntongxun.ecsdk.im.ECGroup;

public class SelectGroupPermissionActivity  extends ECSuperActivity implements OnClickListener{

    private  RelativeLayout publicLayout ;
    private  RelativeLayout verifyLayout;
    private  RelativeLayout privateLayout;

    private  ECGroup  group;

    /**
     * -1 when the "type" extra is absent, which means group-creation mode.
     */
    private int requestType;
    private Intent resultIntent;

    private Intent  cityIntent;

    private void initViews(){
        publicLayout = (RelativeLayout) findViewById(R.id.layoutType01);
        publicLayout.setOnClickListener(this);
        verifyLayout = (RelativeLayout) findViewById(R.id.layoutType02);
        verifyLayout.setOnClickListener(this);
        privateLayout = (RelativeLayout) findViewById(R.id.layoutType03);
        privateLayout.setOnClickListener(this);
    }

    private void loadGroup(){

        Intent  groupIntent = this.getIntent();
        group = groupIntent.getParcelableExtra("group");

        if (group == null) {

        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_group_permission;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Row 1 maps to AUTO_JOIN, row 2 to NEED_AUTH and row 3 to PRIVATE. Each row has a
            // matching label for selection mode.
            case R.id.layoutType01:
                if(requestType != -1){
                    resultIntent.putExtra("groupperssion", "公开群");
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }else{
                    group.setPermission(ECGroup.Permission.AUTO_JOIN);
                    cityIntent = new Intent(this, CityPickerActivity.class);
                    // The group is put into the intent after setPermission, so the city picker
                    // receives the updated permission.
                    cityIntent.putExtra("group", group);
                    startActivity(cityIntent);
                }
                break;

            case R.id.layoutType02 :
                if(requestType != -1){
                    resultIntent.putExtra("groupperssion", "验证群");
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }else{
                    group.setPermission(ECGroup.Permission.NEED_AUTH);
                    cityIntent = new Intent(this, CityPickerActivity.class);
                    cityIntent.putExtra("group", group);
                    startActivity(cityIntent);
                }

                break;

            case R.id.layoutType03:
                if(requestType != -1){
                    resultIntent.putExtra("groupperssion", "私有群");
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }else{
                    group.setPermission(ECGroup.Permission.PRIVATE);
                    cityIntent = new Intent(this, CityPickerActivity.class);
                    cityIntent.putExtra("group", group);
                    startActivity(cityIntent);
                }
                break;

            case R.id.btn_left:
                this.hideSoftKeyboard();
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1 ,R.drawable.topbar_back_bt, null, "群组权限", this);
        // The launching intent itself carries the result back to the caller.
        resultIntent = this.getIntent();
        requestType = resultIntent.getIntExtra("type", -1);
        loadGroup();
        initViews();

    }
}
