/*
 * Gives each RecyclerView item a gap of about one dp below it for orientation 1, or to its right
 * otherwise. It draws nothing, so the parent's background shows through the gap.
 */
package com.quatenor.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a one-dp gap after each row of a RecyclerView, across the given orientation (1 for rows
 * in a column).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Density is truncated to whole pixels with a minimum of 1: 2.75 gives 2 px, and 0.75
        // gives 1 px.
        this.size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }
}
