/*
 * Collects a name for the ECGroup passed in the "EcGroup" extra, caps the field at 10 characters
 * while typing and shows the typed count. On the right top-bar button it forwards the named group
 * to SelectGroupPermissionActivity if the trimmed name has 2 to 10 characters.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenor.app.R;
import com.quatenor.app.common.base.CCPClearEditText;
import com.yuntongxun.ecsdk.im.ECGroup;

public class CreateGroupNameActivity extends ECSuperActivity implements TextWatcher,View.OnClickListener {


    private CCPClearEditText nameEdit;
    private ECGroup group;
    private TextView numberTipView;
    private Intent intent;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group_name;
    }

    private void readGroupFromIntent() {
        intent = getIntent();
        // Read under the "EcGroup" key, but forwarded to the next screen under "group".
        group = intent.getParcelableExtra("EcGroup");
        if (group == null) {
        }
    }

    private void initViews() {

        nameEdit = (CCPClearEditText) findViewById(R.id.et_groupname);
        nameEdit.addTextChangedListener(this);
        numberTipView = (TextView) findViewById(R.id.tv_number);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readGroupFromIntent();
        initViews();
        // The right top-bar text is the next-step button, handled as the text_right case in
        // onClick.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt,"下一步",
                "填写群名称", this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Editable editable = nameEdit.getText();
        int len = editable.length();

        // Pasting 13 characters with the cursor at the end keeps the first 10 and moves the cursor
        // from 13 to 10. The setText call re-enters this method with length 10, which is not over
        // the limit, so it does not loop.
        if (len > 10) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            // 截取新字符串
            String newStr = str.substring(0, 10);
            nameEdit.setText(newStr);
            editable = nameEdit.getText();

            // 新字符串的长度
            int newLen = editable.length();
            // 旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            // 设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);

        }

        numberTipView.setText(len + "/10");

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.text_right:
                String groupName = nameEdit.getText().toString().trim();
                // Length is measured after trimming, so "  a  " counts as 1 and is rejected. This
                // is the only check before the group is passed on.
                if (groupName.length()>=2&&groupName.length()<=10){
                    group.setName(groupName);
                    intent = new Intent(this,SelectGroupPermissionActivity.class);
                    intent.putExtra("group",group);
                    startActivity(intent);
                }else {
                    Toast.makeText(this,"群名称不合法，请重新输入！",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
