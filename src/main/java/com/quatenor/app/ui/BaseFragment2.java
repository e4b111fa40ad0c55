package com.quatenor.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenor.app.common.dialog.LoadingDialog;

/**
 * Base of the tab screens: inflates getLayoutId() and calls lazyLoad() each time the screen
 * comes into view, so that a tab loads its data only once it is shown.
 */
public abstract class BaseFragment2 extends Fragment {

    /** True while the screen is in view. */
    protected boolean userVisible;

    private View rootView;
    private LoadingDialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract void initAdapter();

    protected abstract void initListeners();

    protected abstract void initData();

    /** Loads what the screen shows; called each time it comes into view. */
    protected abstract void lazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initAdapter();
        initListeners();
        initData();
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        userVisible = true;
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        userVisible = !hidden;
        if (!hidden) {
            lazyLoad();
        }
    }

    @Override
    public void onPause() {
        userVisible = false;
        super.onPause();
    }

    /** Shows a dialog with the message while a request runs. */
    public void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = new LoadingDialog(getActivity(), message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
