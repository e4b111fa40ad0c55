/*
 * Adapter base that owns one Cursor. To build the item for a position, it moves the cursor to that
 * row and passes the cursor, together with a shared prototype, to the subclass's createItem. The
 * count and the items are read from the cursor live. Subclasses supply the reload and change
 * handling.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * A list adapter over a database cursor: each row becomes an item through createItem.
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {

    protected Context context;
    /**
     * The same object is passed to every createItem call, and this class never replaces it.
     */
    private final T prototype;
    private Cursor cursor;

    public BaseAdapter2(Context context, T prototype) {
        this.context = context;
        this.prototype = prototype;
    }

    /** @return the item of the cursor's current row */
    protected abstract T createItem(T prototype, Cursor cursor);

    /** Loads the cursor again and redraws. */
    protected abstract void refreshData();

    /** Called when the data behind the cursor has changed. */
    protected abstract void onContentChanged();

    /** Tells the adapter that its data has changed (see onContentChanged). */
    public void notifyContentChanged() {
        onContentChanged();
    }

    /** Replaces the cursor, closing the old one. */
    public void setCursor(Cursor cursor) {
        // Setting the same cursor again does not close it; a replaced cursor is closed, so it must
        // not be used afterwards.
        if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        // A missing or closed cursor counts as an empty list.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public T getItem(int position) {
        // A position past the end, or a failed move, returns null instead of building an item from
        // the wrong row.
        if (getCount() <= position || !cursor.moveToPosition(position)) {
            return null;
        }
        return createItem(prototype, cursor);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are added or removed.
        return position;
    }
}
