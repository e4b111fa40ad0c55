/*
 * Extends ExpandableListView to draw the header of the current group pinned at the top, pushing it
 * up and fading it as the next group scrolls in. A tap on the pinned header toggles that group.
 * The adapter must implement both ExpandableListAdapter and PinnedExpandableAdapter; it reports
 * group and child states and fills the header. Expansion is recorded both in the view and through
 * setGroupExpanded, and onGroupClick and toggleFirstGroup change both together. onScroll and
 * onLayout find the first visible group and child and call updateHeader, which sets headerVisible
 * and the header's offset; dispatchDraw then paints the header over the rows.
 */
package com.quatenor.app.ui.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

public class PinnedHeaderExpandableListView extends ExpandableListView implements
		OnScrollListener, OnGroupClickListener {

	/**
	 * States: 0 hides the header, 1 pins it fully at the top, 2 lets the next group push it up.
	 */
	public interface PinnedExpandableAdapter {
		int STATE_GONE = 0;

		int STATE_VISIBLE = 1;

		int STATE_PUSHED_UP = 2;

		int getGroupState(int groupPosition);

		int getChildState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition,
				int alpha);

		/**
		 * expanded is 1 for expanded and 0 for collapsed, as used throughout this class.
		 */
		void setGroupExpanded(int position, int expanded);

	}

	private static final int MAX_ALPHA = 255;

	private PinnedExpandableAdapter pinnedAdapter;
	private View headerView;
	private int headerWidth;
	private int headerHeight;
	/**
	 * Written by updateHeader, read by dispatchDraw and onTouchEvent.
	 */
	private boolean headerVisible;
	private float downX;
	private float downY;
	/**
	 * Starts at -1, which no state uses, so the first onLayout always lays the header out.
	 */
	private int lastHeaderState = -1;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	/**
	 * Uses the group of the first visible row, which is the one the pinned header shows.
	 * setSelectedGroup scrolls that group to the top after it is toggled.
	 */
	private void toggleFirstGroup() {
		int groupPosition = ExpandableListView
				.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (pinnedAdapter.getGroupState(groupPosition) == 1) {
			collapseGroup(groupPosition);
			pinnedAdapter.setGroupExpanded(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			pinnedAdapter.setGroupExpanded(groupPosition, 1);
		}
		setSelectedGroup(groupPosition);
	}

	public void updateHeader(int groupPosition, int childPosition) {
		if (headerView == null || pinnedAdapter == null) {
			return;
		}

		// The cast requires the adapter to also be an ExpandableListAdapter. An empty list leaves
		// the header state unchanged.
		if (((ExpandableListAdapter) pinnedAdapter).getGroupCount() == 0) {
			return;
		}

		int state = pinnedAdapter.getChildState(groupPosition, childPosition);
		switch (state) {
		case PinnedExpandableAdapter.STATE_GONE:
			headerVisible = false;
			return;
		case PinnedExpandableAdapter.STATE_VISIBLE:
			pinnedAdapter.configureHeader(headerView, groupPosition,
					childPosition, MAX_ALPHA);
			// Re-lays out only when the header has moved, to avoid a layout on every scroll event.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedExpandableAdapter.STATE_PUSHED_UP:
			int alpha = MAX_ALPHA;
			if (groupPosition == 0) { // first group view cannot be pushed up
				headerVisible = false;
				return;
			}
			headerVisible = true;
			// getChildAt(0) is the first visible row, whose bottom edge pushes the header.
			View groupView = getChildAt(0);

			int groupBottom = groupView.getBottom();
			int headerViewHeight = headerView.getHeight();
			int top = 0;
			// Example: header height 60 and groupBottom 45 give top -15 and alpha 255*45/60 = 191.
			// The header is shifted up 15 pixels and partly faded.
			if (groupBottom < headerViewHeight) {
				top = (groupBottom - headerViewHeight);
				alpha = MAX_ALPHA
						* (headerViewHeight + top) / headerViewHeight;
			}
			pinnedAdapter.configureHeader(headerView, groupPosition,
					childPosition, alpha);
			if (headerView.getTop() != top) {
				headerView.layout(0, top, headerWidth, top + headerHeight);
			}

			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is never added as a child, so it is drawn by hand after the rows and
			// overlays them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// State 0 expands the group and scrolls it to the top, and state 1 collapses it. Returning
		// true in every case stops the default expand or collapse from also running.
		if (pinnedAdapter.getGroupState(groupPosition) == 0) {
			pinnedAdapter.setGroupExpanded(groupPosition, 1);
			parent.expandGroup(groupPosition);
			parent.setSelectedGroup(groupPosition);
		} else if (pinnedAdapter.getGroupState(groupPosition) == 1) {
			pinnedAdapter.setGroupExpanded(groupPosition, 0);
			parent.collapseGroup(groupPosition);
			return true;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// refresh header layout when header state is changed
		long position = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(position);
		int childPosition = ExpandableListView.getPackedPositionChild(position);

		if (pinnedAdapter != null) {
			int state = pinnedAdapter.getChildState(groupPosition,
					childPosition);
			if (headerView != null) {
				// The header goes back to the top only when the state changes, and updateHeader
				// then applies any push-up offset.
				if (state != lastHeaderState) {
					lastHeaderState = state;
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
			}
			updateHeader(groupPosition, childPosition);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is measured with the list's own specs because it is not a real child. Its
			// size bounds both the layout and the touch area.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Converts the flat first visible index into packed group and child positions.
		long pos = getExpandableListPosition(firstVisibleItem);

		int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
		int childPosition = ExpandableListView.getPackedPositionChild(pos);
		updateHeader(groupPosition, childPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// A press inside the header rectangle, counted from the list's top-left, is
				// consumed so the row underneath doesn't react.
				if (downX <= headerWidth && downY <= headerHeight) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float upX = ev.getX();
				float upY = ev.getY();
				float offsetX = Math.abs(upX - downX);
				float offsetY = Math.abs(upY - downY);
				// A release inside the header, with movement no larger than the header size since
				// the press, counts as a tap and toggles the pinned group.
				if (upX <= headerWidth && upY <= headerHeight
						&& offsetX <= headerWidth && offsetY <= headerHeight) {
					if (headerView != null) {
						toggleFirstGroup();
					}
					return true;
				}
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException if the adapter doesn't implement PinnedExpandableAdapter.
		this.pinnedAdapter = (PinnedExpandableAdapter) adapter;
	}

	public void setHeaderView(View view) {
		headerView = view;

		// Layout params give measureChild something to measure against, with full width and
		// content height.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		if (headerView != null) {
			// Sets the fading edge length to zero, so the list's fading edge is not drawn under
			// the pinned header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

}
