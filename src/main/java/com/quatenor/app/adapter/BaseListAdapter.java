/*
 * Backs a list view with items that all use one row layout. getView inflates a row only when none
 * is handed back for reuse, keeps a ViewHolder in the row's tag, and passes it with the item to
 * the subclass's convert. ViewHolder caches the views it finds by id and offers chained setters,
 * with setImage loading through the shared ImageLoader. The data list is never null, and every
 * change to it or to the selected row redraws the whole list.
 */
package com.quatenor.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.util.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of one row layout; subclasses fill a row in convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    /**
     * Never null, because a null list passed in becomes an empty ArrayList. The list is held by
     * reference, so addData writes into the caller's list.
     */
    protected List<T> data;
    private final int layoutId;
    /** The row shown as selected, or -1. */
    protected int selectedPosition = -1;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutId = layoutId;
    }

    /**
     * Called for every row shown, new or reused, so it must set every view it uses; otherwise a
     * reused row still shows the previous item's values.
     */
    public abstract void convert(ViewHolder holder, T item, ViewGroup parent, int position);

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** Adds the items after those shown. */
    public void addData(List<T> more) {
        // more must not be null, and the held list must allow adding, or addAll throws.
        data.addAll(more);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Subclasses compare position with selectedPosition in convert; the full redraw lets the
        // previously selected row lose its look.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a place in the list, not an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row already carries the ViewHolder set when it was inflated, so looking up its
        // views is paid once per row.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; passing parent
            // still lets the layout's own parameters apply.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        convert((ViewHolder) convertView.getTag(), getItem(position), parent, position);
        return convertView;
    }

    /** The views of one row, found once. */
    public static class ViewHolder {
        private final View itemView;
        /**
         * Views keyed by id, filled the first time each id is asked for.
         */
        private final SparseArray<View> views = new SparseArray<View>();

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // A null from findViewById is stored as well, but get returns null for it too, so an
            // id missing from the row is looked up again on every call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: the caller's expected type must match the view, or a
            // ClassCastException occurs where the result is used.
            return (V) view;
        }

        public ImageView getImageView(int id) {
            return getView(id);
        }

        public ViewHolder setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
            return this;
        }

        public ViewHolder setText(int id, String text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }

        /** Loads the image at the url, or the server path, into the image view. */
        public ViewHolder setImage(int id, String url) {
            // A relative path gets the base URL in front, so "/img/1.png" becomes base URL +
            // "/img/1.png". Anything starting with "http" (https included) and null pass
            // unchanged.
            if (url != null && !url.startsWith("http")) {
                url = ApiUrls.getBaseUrl() + url;
            }
            ImageLoader.getInstance().displayImage(url, (ImageView) getView(id), ImageOptions.getDefaultOptions());
            return this;
        }
    }
}
