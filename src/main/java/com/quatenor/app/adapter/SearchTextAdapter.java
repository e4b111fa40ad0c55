/*
 * Each row shows the chat partner's name and head image and the matching message, with the first
 * occurrence of the searched text coloured through a span.
 */
package com.quatenor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.model.SearchTextEntity;

import java.util.ArrayList;

/**
 * The messages of one chat that matched a search, the searched text marked in each.
 */
public class SearchTextAdapter extends BaseListAdapter<SearchTextEntity> {

    private final String content;

    /** @param content the searched text */
    public SearchTextAdapter(ArrayList<SearchTextEntity> list, Context context, String content) {
        super(context, list, R.layout.base_search_item);
        this.content = content;
    }

    @Override
    public void convert(ViewHolder holder, SearchTextEntity item, ViewGroup parent, int position) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the friend name.
        holder.setText(R.id.name_tv, TextUtils.isEmpty(item.getNickName()) ? item.getFriendName() : item.getNickName());
        holder.setImage(R.id.avatar_iv, item.getFriendImg());
        SpannableString text = new SpannableString(item.getText());
        // Empty search text is skipped, since indexOf("") would give 0 and a zero-length span.
        // Otherwise this finds the first case-sensitive match: for text "see you soon" and content
        // "you", start is 4 and the span covers 4..7.
        int start = TextUtils.isEmpty(content) ? -1 : item.getText().indexOf(content);
        if (start >= 0) {
            // Exclusive at both ends, so text joined on either side is not coloured; only the
            // first match is marked.
            text.setSpan(new ForegroundColorSpan(Color.rgb(0x2E, 0x6B, 0xB8)), start, start + content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) holder.getView(R.id.zaixian_tag)).setText(text);
    }
}
