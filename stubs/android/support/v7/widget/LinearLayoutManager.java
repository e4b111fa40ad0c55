/*
 * Any orientation value is kept; the library's setOrientation rejects others with
 * IllegalArgumentException.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for recyclerview-v7's LinearLayoutManager: rows in a column (VERTICAL) or a row.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (recyclerView != null) {
            recyclerView.applyOrientation();
        }
    }

    public int getOrientation() {
        return orientation;
    }
}
