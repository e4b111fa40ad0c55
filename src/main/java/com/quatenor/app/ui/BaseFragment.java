/*
 * Fragment base that inflates the subclass's layout into rootView, which findView then searches.
 * It also keeps at most one LoadingDialog at a time.
 */
package com.quatenor.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenor.app.common.dialog.LoadingDialog;

/**
 * Base of the app's plain fragments: shows the layout getLayoutId names, and a progress dialog
 * while a request runs.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;
    private LoadingDialog progressDialog;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    public View findView(int id) {
        // Works only after onCreateView, since rootView is null before it.
        return rootView.findViewById(id);
    }

    /** Shows a dialog with the message while a request runs. */
    public void showProgressDialog(String message) {
        // Any dialog already held is dismissed first, so repeated calls never stack dialogs.
        dismissProgressDialog();
        progressDialog = new LoadingDialog(getActivity(), message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing, so the next call always
        // builds a new dialog.
        progressDialog = null;
    }
}
