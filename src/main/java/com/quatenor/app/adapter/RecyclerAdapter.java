/*
 * Backs a RecyclerView with items that all use one row layout. onCreateViewHolder inflates it into
 * the shared ViewHolder type. onBindViewHolder passes the holder and item to bindItem and wires
 * tap and long press to the single OnItemClickListener. The list belongs to the caller and the
 * mutators change it in place, each change redrawing everything through notifyDataSetChanged.
 */
package com.quatenor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenor.app.callback.OnItemClickListener;

import java.util.List;

/**
 * A RecyclerView adapter over items of one row layout; subclasses fill a row in bindItem.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private final Context context;
    private final int layoutId;
    private final List<T> data;
    private OnItemClickListener itemClickListener;

    public RecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        // Held by reference and never replaced; it must not be null and must allow changes for the
        // mutators.
        this.data = data;
    }

    public abstract void bindItem(ViewHolder holder, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        // May be set or cleared at any time, because the handlers read the field when a tap
        // arrives.
        this.itemClickListener = listener;
    }

    /** Puts the items in place of those shown, in the same list. */
    public void replaceAll(List<T> items) {
        // items must not be this adapter's own list: clear would empty it before addAll, leaving
        // nothing.
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Shows the item after those shown. */
    public void addData(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void removeData(T item) {
        // Removes the first element equal to item by equals; nothing changes if there is none.
        data.remove(item);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Index-based removal; throws for a position outside 0..size-1.
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        bindItem(holder, data.get(position));
        // Listeners are set again on every bind because a holder is reused for other positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(position);
                }
                // True only when a listener exists, so the long press is consumed. Returning false
                // lets the view go on to treat the touch as a normal click.
                return itemClickListener != null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
