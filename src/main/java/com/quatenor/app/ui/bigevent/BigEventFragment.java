/*
 * Shows a list of events grouped by year, with five fixed year groups, in an ExpandableListView
 * whose groups all stay open, and reports scrolling to a YearScrollListener. onCreateView reads
 * the events and year labels from the arguments and sorts the events into per-year buckets. It
 * then builds the adapter and attaches a scroll listener. That listener reports the label of a
 * group header at the top as the current year, and calls onBottomReached when scrolling stops on
 * the last row. scrollToGroup turns a group index into a flat list position, so it relies on the
 * bucket order built here and on every group being expanded. The listener field is used without a
 * null check, so setListener must be called before the list can scroll.
 */
package com.quatenor.app.ui.bigevent;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.quatenor.app.R;
import com.quatenor.app.adapter.EventGroupAdapter;
import com.quatenor.app.model.BigEvent;
import com.quatenor.app.ui.BaseFragment;

import java.util.ArrayList;

public class BigEventFragment extends BaseFragment {
    private static final String TAG = "BigEventContantFragment";
    private ArrayList<BigEvent> eventList;
    /**
     * Outer list in display order: index 0 holds 2015, then 2014, 2013, 2010 and 2009 at index 4.
     */
    private ArrayList<ArrayList<BigEvent>> groupedEvents;
    private ExpandableListView eventListView;
    private YearScrollListener listener;
    private ArrayList<String> yearLabels;
    private String selectedYear;

    /**
     * The buckets are kept as fields so that scrollToGroup can add up their sizes after grouping.
     */
    private ArrayList<BigEvent> event2015List;
    private ArrayList<BigEvent> event2014List;
    private ArrayList<BigEvent> event2013List;
    private ArrayList<BigEvent> event2010List;
    private ArrayList<BigEvent> event2009List;


    /**
     * Needs eventList to be non-null. Events whose year is not one of the five cases match no
     * branch and are dropped from every group. Each call replaces all buckets with new empty lists
     * before filling them.
     */
    private void groupEventsByYear() {
        groupedEvents = new ArrayList<>();
        event2015List = new ArrayList<>();
        event2014List = new ArrayList<>();
        event2013List = new ArrayList<>();
        event2010List = new ArrayList<>();
        event2009List = new ArrayList<>();
        for (int i = 0; i < eventList.size(); i++) {
            BigEvent current = eventList.get(i);
            switch (current.getYear()) {
                case 2015:
                    event2015List.add(current);
                    break;
                case 2014:
                    event2014List.add(current);
                    break;
                case 2013:
                    event2013List.add(current);
                    break;
                case 2010:
                    event2010List.add(current);
                    break;
                case 2009:
                    event2009List.add(current);
                    break;
            }
        }

        // Each insert at index 0 pushes the earlier ones down, so the final order is 2015, 2014,
        // 2013, 2010, 2009, the reverse of these calls.
        groupedEvents.add(0, event2009List);
        groupedEvents.add(0, event2010List);
        groupedEvents.add(0, event2013List);
        groupedEvents.add(0, event2014List);
        groupedEvents.add(0, event2015List);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_big_event_contant;
    }

    public void setListener(YearScrollListener listener) {
        this.listener = listener;
    }

    public YearScrollListener getListener() {
        return this.listener;
    }

    /**
     * Calls the listener passed in, not the field, so the argument must be non-null.
     */
    public void notifyYearChanged(YearScrollListener listener) {
        listener.onYearChanged(selectedYear);
    }

    /**
     * groupedEvents must already be built, because both the adapter and the expand loop read it.
     */
    public void setupAdapter() {
        EventGroupAdapter adapter = new EventGroupAdapter(getActivity(), groupedEvents, yearLabels);
        eventListView.setAdapter(adapter);

        // 循环将 ExpandableListView 的组展开
        for (int i = 0, count = groupedEvents.size(); i < count; i++) {
            // Every group is expanded so each one's child rows take up flat positions, which the
            // arithmetic in scrollToGroup depends on.
            eventListView.expandGroup(i);
        }
    }

    /**
     * The flat position is the sum of the earlier groups' child counts plus one header row per
     * earlier group. Example: with 3 events in 2015 and 2 in 2014, index 2 gives 3+2+2=7. That is
     * the 2013 header, after rows 0–3 for 2015 and rows 4–6 for 2014. Indices outside 0–4 scroll
     * to the top.
     */
    public void scrollToGroup(int groupIndex) {
        switch (groupIndex) {
            case 0:
                eventListView.setSelection(0);
                break;
            case 1:
                eventListView.setSelection(event2015List.size() + groupIndex);
                break;
            case 2:
                eventListView.setSelection(event2015List.size() + event2014List.size() + groupIndex);
                break;
            case 3:
                eventListView.setSelection(event2015List.size() + event2014List.size() + event2013List.size() + groupIndex);
                break;
            case 4:
                eventListView.setSelection(event2015List.size() + event2014List.size() + event2013List.size() + event2010List.size() + groupIndex);
                break;
            default:
                eventListView.setSelection(0);
                break;
        }
    }

    public void notifyLoadMore(YearScrollListener listener) {
        listener.onBottomReached();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry "BigEventList" and "YearsList". Grouping needs eventList, so it
        // has to run before setupAdapter.
        Bundle bundle = getArguments();
        eventList = bundle.getParcelableArrayList("BigEventList");
        yearLabels = bundle.getStringArrayList("YearsList");
        groupEventsByYear();

        View view = inflater.inflate(R.layout.fragment_big_event_contant, container, false);

        eventListView = (ExpandableListView) view.findViewById(R.id.bigEvents_list);
        // Passing null removes the expand/collapse arrow drawn on group rows.
        eventListView.setGroupIndicator(null);

        // 消费分组点击事件，使分组保持展开
        eventListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a group can never be collapsed after
                // setupAdapter expands it.
                return true;
            }
        });

        setupAdapter();

        int viewTypeCount = eventListView.getAdapter().getViewTypeCount();
        Log.i(TAG, "onCreateView: " + viewTypeCount);

        eventListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state is checked. Each time scrolling settles with the last row
                // visible, onBottomReached fires again.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 如果ListView被拖动到了最后一项
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            notifyLoadMore(listener);
                        }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often, so onYearChanged can be called many times in a row with
                // the same year. A row of view type 0 is treated as a group header, and its item
                // is cast to String as the year label.
                int firstVisiblePosition = eventListView.getFirstVisiblePosition();
                if (eventListView.getAdapter().getItemViewType(firstVisiblePosition) == 0) {
                    // 如果当前显示的小节的第一项是Group
                    selectedYear = (String) eventListView.getItemAtPosition(firstVisiblePosition);
                    notifyYearChanged(listener);
                }
            }
        });
        return view;
    }

    /**
     * Callbacks raised from scrolling: the year at the top of the list, and reaching the bottom.
     */
    public interface YearScrollListener {
        public void onYearChanged(String year);

        public void onBottomReached();
    }
}
