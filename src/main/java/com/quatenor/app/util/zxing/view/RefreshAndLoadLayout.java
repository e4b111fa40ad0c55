/*
 * Adds load-more to SwipeRefreshLayout's pull-down refresh. dispatchTouchEvent records where each
 * gesture starts; an upward swipe longer than the touch slop that ends with the last list item
 * visible calls onLoad. The loading flag then blocks further calls until the host calls
 * setLoading(false) after the page arrives.
 */
package com.quatenor.app.util.zxing.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Pull-to-refresh that also loads more: an upward swipe that ends with the list's last row in
 * view asks the load listener for the next page.
 */
public class RefreshAndLoadLayout extends SwipeRefreshLayout {

    private OnLoadListener loadListener;
    /**
     * Set to true just before onLoad; only setLoading clears it.
     */
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public interface OnLoadListener {
        void onLoad();
    }

    public RefreshAndLoadLayout(Context context) {
        this(context, null);
    }

    public RefreshAndLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop
                && !loading && !isRefreshing() && loadListener != null && atListBottom()) {
            loading = true;
            loadListener.onLoad();
        }
        // Every event is still passed on, so refresh and list scrolling behave as usual.
        return super.dispatchTouchEvent(ev);
    }

    private boolean atListBottom() {
        // Only the first child is checked, and it must be an AbsListView such as ListView or
        // GridView; any other child never loads more. An empty list never counts as at the bottom.
        View child = getChildAt(0);
        if (!(child instanceof AbsListView)) {
            return false;
        }
        AbsListView list = (AbsListView) child;
        return list.getCount() > 0 && list.getLastVisiblePosition() == list.getCount() - 1;
    }
}
