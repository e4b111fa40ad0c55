/*
 * Shows a web page passed in the launching intent inside a WebView under the app's top bar.
 * onCreate reads every option from the intent's extras. onBackPressed walks the page history
 * before leaving. onClick serves both top-bar buttons, because the activity registers itself as
 * their listener.
 */
package com.quatenor.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatenor.app.R;
import com.quatenor.app.ui.ECSuperActivity;

/**
 * Shows the web page given in the "linkUrl" extra, titled by "39_38fule". "IsZoom" lets the user
 * zoom the page; "IsShare" offers to share its address.
 */
public class WebAboutActivity extends ECSuperActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The right-hand text is the share label only when IsShare is true, and null otherwise;
        // the title comes from the "39_38fule" extra.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt,
                intent.getBooleanExtra("IsShare", false) ? getString(R.string.share) : null,
                intent.getStringExtra("39_38fule"), this);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The single IsZoom flag drives both zoom support and the built-in zoom controls, so they
        // are on or off together, and both are off by default.
        webView.getSettings().setSupportZoom(intent.getBooleanExtra("IsZoom", false));
        webView.getSettings().setBuiltInZoomControls(intent.getBooleanExtra("IsZoom", false));
        // A plain WebViewClient keeps links the user follows loading inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("linkUrl"));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView; the activity closes only when
        // no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.text_right) {
            // Shares the address shown now, which after navigation may differ from linkUrl, with
            // the "desc" extra as the subject.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("desc"))
                    .putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        }
    }
}
