package com.quatenor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of a RecyclerAdapter.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) itemView.findViewById(id)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int drawable) {
        ((ImageView) itemView.findViewById(id)).setImageResource(drawable);
        return this;
    }
}
