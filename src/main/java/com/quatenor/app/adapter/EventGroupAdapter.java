/*
 * Drives an expandable list from two parallel lists: years.get(i) labels group i, and
 * groups.get(i) holds that group's events. Group rows show the label. Child rows format each
 * event's seconds timestamp as a date and show its description. Rows handed back for reuse keep
 * their layout, and only the texts are set again.
 */
package com.quatenor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.model.BigEvent;

import java.util.ArrayList;
import java.util.Date;

/**
 * The big events by year: a row for each year label, then that year's events with their day and
 * description.
 */
public class EventGroupAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<ArrayList<BigEvent>> groups;
    private final ArrayList<String> years;

    /**
     * Both lists are held, not copied. years needs an entry for every group, or getGroup throws
     * for the extra groups.
     */
    public EventGroupAdapter(Context context, ArrayList<ArrayList<BigEvent>> groups, ArrayList<String> years) {
        this.context = context;
        this.groups = groups;
        this.years = years;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each inner list must be non-null.
        return groups.get(groupPosition).size();
    }

    /** The year label. */
    @Override
    public String getGroup(int groupPosition) {
        return years.get(groupPosition);
    }

    @Override
    public BigEvent getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups (every year's first event is 0), and hasStableIds is false to
        // match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_big_event_year, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_year)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_big_event, parent, false);
        }
        // The event is read for each bind, so a recycled row always shows the current child.
        BigEvent event = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_event_time))
                .setText(DateFormats.dateFormat.format(new Date(event.getHappend_time() * 1000L)));
        ((TextView) convertView.findViewById(R.id.tv_event_desc)).setText(event.getDescription());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets child rows receive clicks; returning false would make the list ignore them.
        return true;
    }
}
