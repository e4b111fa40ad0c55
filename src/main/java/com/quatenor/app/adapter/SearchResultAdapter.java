/*
 * Starts with no rows and is filled through setData. Each row shows a found contact's name, head
 * image and signature in the shared search-row layout.
 */
package com.quatenor.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.quatenor.app.R;
import com.quatenor.app.ui.contact.ECContacts;

/**
 * The contacts a search found, one row each: name (the account when it has none), head and signature.
 */
public class SearchResultAdapter extends BaseListAdapter<ECContacts> {

    public SearchResultAdapter(Context context) {
        super(context, null, R.layout.base_search_item);
    }

    @Override
    public void convert(ViewHolder vh, ECContacts item, ViewGroup parent, int position) {
        // The friendname is used only when the nickname is null; an empty nickname is shown as is.
        // The signature goes into zaixian_tag.
        vh.setText(R.id.name_tv, item.getNickname() == null ? item.getFriendname() : item.getNickname())
                .setImage(R.id.avatar_iv, item.getHeadimg()).setText(R.id.zaixian_tag, item.getSign());
    }
}
