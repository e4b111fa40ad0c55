/*
 * Flat ListView counterpart of the pinned header. The adapter implements PinnedListAdapter to
 * report a state for each position and to fill the header. onLayout resets the header to the top
 * and calls updateHeader with the first visible position, and dispatchDraw paints the header over
 * the rows when headerVisible is set. No scroll listener is registered here, and updateHeader is
 * public so callers can drive it while scrolling.
 */
package com.quatenor.app.ui.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	public interface PinnedListAdapter {
		int STATE_GONE = 0;

		int STATE_VISIBLE = 1;

		int STATE_PUSHED_UP = 2;

		/**
		 * Returns 0, 1 or 2 for the given list position, with the same meanings as the constants
		 * above.
		 */
		int getGroupState(int groupPostion);

		void configureHeader(View header, int groupPostion, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedListAdapter adapter;
	private View headerView;
	private int headerWidth;
	private int headerHeight;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Needs a header view and an adapter that has been set. A null header leaves headerVisible
	 * unchanged.
	 */
	public void updateHeader(int position) {
		if (headerView == null) {
			return;
		}
		int state = adapter.getGroupState(position);
		switch (state) {
		case PinnedListAdapter.STATE_GONE:
			headerVisible = false;
			return;
		case PinnedListAdapter.STATE_VISIBLE:
			adapter.configureHeader(headerView, position, MAX_ALPHA);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedListAdapter.STATE_PUSHED_UP:
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			firstView.getHeight();
			int headerViewHeight = headerView.getHeight();
			int top = 0;
			int alpha = MAX_ALPHA;
			// Example: header height 50 and first row bottom 20 give top -30 and alpha 255*20/50 =
			// 102.
			if (bottom < headerViewHeight) {
				top = (bottom - headerViewHeight);
				alpha = MAX_ALPHA * (headerViewHeight + top) / headerViewHeight;
			}

			adapter.configureHeader(headerView, position, alpha);
			if (headerView.getTop() != top) {
				headerView.layout(0, top, headerWidth, top + headerHeight);
			}
			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			// Each layout resets the header to the top before updateHeader recomputes any push-up
			// offset.
			headerView.layout(0, 0, headerWidth, headerHeight);
			updateHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's specs because the header is not a real child view.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException if the adapter doesn't implement PinnedListAdapter.
		this.adapter = (PinnedListAdapter) adapter;
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;

		if (headerView != null) {
			// Sets the fading edge length to zero so no fading edge is drawn under the pinned
			// header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

}
