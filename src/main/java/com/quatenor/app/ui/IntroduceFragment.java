/*
 * Tab screen with three links, to the company status, notice and meeting screens, plus a timeline
 * of big events fetched from the server each time the view is created. loadBigEvents sends the
 * request. On success, showBigEvents hands the events and the year list to a new BigEventFragment
 * and builds one clickable label per year in a side column. The timeline calls onYearChanged as it
 * scrolls, which colors the matching label, and a tap on a label scrolls the timeline to that
 * year's group.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatenor.app.R;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.model.BigEvent;
import com.quatenor.app.ui.bigevent.BigEventFragment;
import com.quatenor.app.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Request;

/**
 * 介绍: the company's news, notices and meetings, and its big events by year, with a column of
 * the years that follows the list and scrolls it.
 */
public class IntroduceFragment extends BaseFragment implements View.OnClickListener,
        BigEventFragment.YearScrollListener {

    /** The years BigEventFragment groups the events by, newest first. */
    private static final String[] YEARS = {"2015", "2014", "2013", "2010", "2009"};

    /**
     * Replaced on each showBigEvents call; the year labels' click handlers read this field, so
     * they always scroll the current timeline.
     */
    private BigEventFragment bigEventFragment;
    private LinearLayout yearsLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_introduce;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView(R.id.introduce_company_status).setOnClickListener(this);
        findView(R.id.introduce_company_notice).setOnClickListener(this);
        findView(R.id.introduce_metting).setOnClickListener(this);
        yearsLayout = (LinearLayout) findView(R.id.big_event_years);
        // There is no cache: every new view sends a new request.
        loadBigEvents();
    }

    private void loadBigEvents() {
        try {
            // The token is sent as a request parameter.
            HttpUtil.request(ApiUrls.bigEventUrl(), new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    JSONObject json = new JSONObject(response);
                    // The HTTP call can succeed while the body's code reports failure; then the
                    // server's message is shown and the timeline stays empty.
                    if (json.getInt("code") != 200) {
                        ToastUtil.show(json.getString("message"));
                        return;
                    }
                    // The TypeToken carries the list's element type, which Gson could not
                    // otherwise know because of erasure.
                    ArrayList<BigEvent> events = new Gson().fromJson(json.getJSONArray("data").toString(),
                            new TypeToken<ArrayList<BigEvent>>() {
                            }.getType());
                    showBigEvents(events);
                }

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.show("网络异常或访问出错");
                }
            }, new HttpUtil.RequestParam("token", ApiUrls.TOKEN));
        } catch (IOException e) {
            // Thrown while sending, before any callback runs; the user sees the same message as in
            // onError.
            ToastUtil.show("网络异常或访问出错");
        }
    }

    private void showBigEvents(ArrayList<BigEvent> events) {
        // The answer can arrive after the view is gone, and then there is no column or container
        // to fill.
        if (getView() == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("BigEventList", events);
        // The same array gives both the fragment's groups and the labels, so label i always
        // matches group i.
        arguments.putStringArrayList("YearsList", new ArrayList<String>(Arrays.asList(YEARS)));
        bigEventFragment = new BigEventFragment();
        bigEventFragment.setArguments(arguments);
        bigEventFragment.setListener(this);
        // Removes the labels of any earlier load so they are not doubled.
        yearsLayout.removeAllViews();
        for (int i = 0; i < YEARS.length; i++) {
            // Copied to a final local so each click handler keeps its own index.
            final int group = i;
            TextView year = new TextView(getActivity());
            year.setText(YEARS[i]);
            year.setGravity(Gravity.CENTER);
            year.setTextColor(getResources().getColor(R.color.black));
            year.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bigEventFragment.scrollToGroup(group);
                }
            });
            // Height 0 with weight 1 splits the column evenly between the years.
            yearsLayout.addView(year, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // commitAllowingStateLoss, because the answer can arrive after the activity saved its
        // state, when a plain commit would throw.
        getFragmentManager().beginTransaction().replace(R.id.big_event_content, bigEventFragment)
                .commitAllowingStateLoss();
    }

    /** Marks the year of the events at the top of the list. */
    @Override
    public void onYearChanged(String year) {
        // Compares each label's text with the year, so a year not in the list leaves every label
        // black.
        for (int i = 0; i < yearsLayout.getChildCount(); i++) {
            TextView child = (TextView) yearsLayout.getChildAt(i);
            child.setTextColor(getResources().getColor(
                    child.getText().toString().equals(year) ? R.color.main_color : R.color.black));
        }
    }

    /** All the events come in one answer, so there is nothing more to load. */
    @Override
    public void onBottomReached() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introduce_company_status:
                startActivity(new Intent(getActivity(), CompanyStatusActivity.class));
                break;
            case R.id.introduce_company_notice:
                startActivity(new Intent(getActivity(), CompanyNoticeActivity.class));
                break;
            case R.id.introduce_metting:
                startActivity(new Intent(getActivity(), MettingActivity.class));
                break;
        }
    }

    /**
     * The timeline goes with this screen's view when the screen is removed; it is loaded again when
     * the tab is shown. When the activity ends, its fragment manager takes the timeline down itself.
     */
    @Override
    public void onDestroyView() {
        if (bigEventFragment != null && isRemoving()) {
            getFragmentManager().beginTransaction().remove(bigEventFragment).commitAllowingStateLoss();
            // Cleared so that the next showBigEvents creates a new timeline.
            bigEventFragment = null;
        }
        super.onDestroyView();
    }
}
