/*
 * Tab fragment base. After BaseFragment inflates the layout, it calls initAdapter, initListeners
 * and initData once, in that order, and then calls lazyLoad each time the fragment resumes or is
 * unhidden. userVisible follows the same events and turns false on pause or hide. Broadcast
 * actions are registered on the host activity and dropped again in onPause, so a subclass must
 * register them on every resume.
 */
package com.quatenor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab screens: inflates getLayoutId() and calls lazyLoad() each time the screen
 * comes into view, so that a tab loads its data only once it is shown.
 */
public abstract class BaseFragment2 extends BaseFragment {

    /** True while the screen is in view. */
    protected boolean userVisible;

    private BroadcastReceiver actionReceiver;

    protected void initAdapter() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    /** Loads what the screen shows; called each time it comes into view. */
    protected void lazyLoad() {
    }

    /** Hooks of a screen that loads a list: loading, loaded, refreshed, and found nothing. */
    protected void onDataLoading() {
    }

    protected void onDataLoaded() {
    }

    protected void onDataRefresh() {
    }

    protected void onDataEmpty() {
    }

    /**
     * Registers for the actions until the screen pauses (call it from onResume); each broadcast
     * reaches onBroadcastReceived.
     */
    protected void registerReceiverActions(String[] actions) {
        // Any earlier receiver is dropped first, so repeated calls leave a single registration.
        unregisterReceiverActions();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // A fresh receiver each time; each matching broadcast is handed to onBroadcastReceived.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcastReceived(context, intent);
            }
        };
        getActivity().registerReceiver(actionReceiver, filter);
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    private void unregisterReceiverActions() {
        if (actionReceiver != null) {
            getActivity().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hooks run after inflation, so they can already use findView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initAdapter();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        userVisible = true;
        // lazyLoad runs on every resume, not just the first, so a subclass that wants a single
        // load must guard against repeats itself.
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding a fragment does not pause it, so visibility is also tracked through this
        // callback.
        userVisible = !hidden;
        if (!hidden) {
            lazyLoad();
        }
    }

    @Override
    public void onPause() {
        // The receiver is removed before super.onPause, while getActivity still returns the host
        // it was registered on.
        userVisible = false;
        unregisterReceiverActions();
        super.onPause();
    }
}
