/*
 * Lets a screen react to taps and long presses on rows, given by position.
 */
package com.quatenor.app.callback;

/**
 * Told of taps on the rows of a RecyclerAdapter.
 */
public interface OnItemClickListener {

    void onItemClick(int position);

    void onItemLongClick(int position);
}
