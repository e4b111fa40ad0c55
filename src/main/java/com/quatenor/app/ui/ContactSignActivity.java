/*
 * Shows a contact's sign as read-only text. loadArguments reads the "contact_sign" and "title"
 * extras and falls back to a fixed title when none is given. It runs before the top bar is set up,
 * because that setup uses the title. The text is applied in onResume, and any click handled here,
 * including the back button, closes the screen.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quatenor.app.R;

public class ContactSignActivity extends ECSuperActivity implements View.OnClickListener {


    private TextView signText;
    private Intent intent;
    private String contactSign;
    private String title;


    private void showSign() {
        // A null sign leaves the view's layout text in place. ContactInfoActivity passes "" rather
        // than null.
        if (contactSign==null){
            return;
        }
        signText.setText(contactSign);
    }


    private void initViews() {
        signText= (TextView) findViewById(R.id.tv_sign);
    }


    private void loadArguments() {
        intent = getIntent();
        title=intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)){
            title="个性签名";
        }
        contactSign=intent.getStringExtra("contact_sign");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_contactsign;
    }

    @Override
    public void onClick(View v) {
        // The only listener registered is the top bar's, so every click here is treated as going
        // back.
        hideSoftKeyboard();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, title, this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, after initViews has set signText in onCreate.
        showSign();
    }

}
