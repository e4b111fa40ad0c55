/*
 * Shows a web page inside the app: the address comes from the launching intent's "linkUrl" extra,
 * and the top bar's left button closes the screen.
 */
package com.quatenor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatenor.app.R;

/**
 * Shows the register page given in the "linkUrl" extra.
 */
public class WebRegisterActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, "注册", this);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes this WebView load followed links itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("linkUrl"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }
}
