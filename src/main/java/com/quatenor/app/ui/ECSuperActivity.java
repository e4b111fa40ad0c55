/*
 * Base activity that builds each screen's content view in code: a vertical LinearLayout with a
 * TopBarView on top and the subclass's inflated layout filling the rest. It owns two receivers.
 * One follows connectivity changes and calls onNetworkReady or onConnectionLost. The other is
 * optional, is created by registerBroadcastActions and forwards to handleReceiver. Both are
 * unregistered in onDestroy. It also wraps the soft keyboard and a single LoadingDialog.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenor.app.R;

import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.view.TopBarView;

/**
 * Base of the app's screens: the top bar above the screen's layout (getLayoutId), the broadcasts
 * the screen registers for (handleReceiver), and the network state (onNetworkReady,
 * onConnectionLost).
 */
public abstract class ECSuperActivity extends Activity {

    /**
     * Computed from the runtime class, so each subclass logs under its own tag.
     */
    protected final String TAG = LogUtil.getLogTag(getClass());

    private TopBarView topBarView;
    private BroadcastReceiver actionReceiver;
    /**
     * Holds at most one dialog at a time, because showProgressDialog dismisses the previous one
     * first.
     */
    private LoadingDialog progressDialog;

    /**
     * Reads the active network at the moment of each broadcast instead of the intent's extras, so
     * it always reports the current state.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // No active network at all counts as lost, the same as a network that is not yet
            // connected.
            if (info != null && info.isConnected()) {
                onNetworkReady();
            } else {
                onConnectionLost();
            }
        }
    };

    /** The screen's layout, shown below the top bar; 0 for none. */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView, so a subclass that returns true from isFullScreen
        // gets a window without the status bar.
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        topBarView = new TopBarView(this);
        root.addView(topBarView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // getLayoutId is called twice here and must return the same value both times.
        if (getLayoutId() != 0) {
            // Inflated with root as parent so the layout's params are resolved, but not attached;
            // addView below attaches it with its own params.
            View content = LayoutInflater.from(this).inflate(getLayoutId(), root, false);
            // Height 0 with weight 1 lets the content take all the height the top bar leaves.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Because the view is set here, subclasses can call findViewById and getTopBarView right
        // after super.onCreate.
        setContentView(root);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // The network receiver is always registered in onCreate, so it is always unregistered
        // here; the action receiver only if registerBroadcastActions ran.
        unregisterReceiver(networkReceiver);
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        super.onDestroy();
    }

    public TopBarView getTopBarView() {
        return topBarView;
    }

    /** Sets the top bar's title. */
    protected void setTitleText(CharSequence title) {
        ((TextView) topBarView.findViewById(R.id.text_title)).setText(title);
    }

    protected boolean isFullScreen() {
        return false;
    }

    /** @return true when the back key first closes the soft keyboard */
    public boolean shouldHandleBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (shouldHandleBack()) {
            hideSoftKeyboard();
        }
        super.onBackPressed();
    }

    public void onNetworkReady() {
    }

    protected void onConnectionLost() {
    }

    /** Registers for the actions; each broadcast then reaches handleReceiver. */
    protected void registerBroadcastActions(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The field keeps only the latest receiver, and onDestroy unregisters only that one, so
        // call this at most once per screen.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        };
        registerReceiver(actionReceiver, filter);
    }

    protected void handleReceiver(Context context, Intent intent) {
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Shows the keyboard for the focused field; may be called from any thread. */
    public void showSoftKeyboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View focus = getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /** Shows a dialog with the message while a request runs. */
    public void showProgressDialog(String message) {
        // Dismissing first means a second call replaces the dialog instead of leaving the first
        // one on screen with no reference to it.
        dismissProgressDialog();
        progressDialog = new LoadingDialog(this, message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so the next call starts fresh.
        progressDialog = null;
    }
}
