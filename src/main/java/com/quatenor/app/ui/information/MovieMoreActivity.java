/*
 * Shows a paged grid of movies for one category, passed in as the "cid" extra, and opens the
 * player for a tapped item. loadData requests ten items for the current page, then replaces the
 * adapter's data on page 1 or appends it on later pages. The page field is shared by the refresh
 * listener, the scroll listener and the load callbacks. Pull-to-refresh resets page to 1. An
 * upward swipe that comes to rest at the bottom advances page while it stays within totalPages,
 * which only a page-1 response sets. Server errors, network errors and thrown exceptions roll page
 * back by one, and updateEmptyState then hides the footer and decides whether the empty prompt
 * shows.
 */
package com.quatenor.app.ui.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.ui.information.bean.MovieBean;
import com.quatenor.app.util.NetworkUtil;
import com.quatenor.app.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieMoreActivity extends ECSuperActivity implements View.OnClickListener {
    /**
     * The 1-based page index sent in the request URL; it is raised before a load-more request, so
     * the callbacks see the page being fetched.
     */
    private int page = 1;
    private GridView gridView;
    private BaseListAdapter<MovieBean> adapter;
    private List<MovieBean> movies = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Y positions of the last down and move events; their difference decides swipedUp when the
     * finger is released.
     */
    private int touchDownY;
    private int touchMoveY;
    private int touchSlop;
    private boolean swipedUp;
    private boolean atListBottom;
    private View footView;
    private TextView emptyView;
    /**
     * The ceiling of count / 10, set only by a non-empty page-1 response; it starts at 1, so no
     * load-more request can happen before the first page arrives.
     */
    private int totalPages = 1;
    private String categoryId;
    /**
     * Keeps the "all loaded" toast from repeating on every extra swipe.
     */
    private boolean noMoreData = false;
    private static final String TAG = "MovieMoreActivity";

    /**
     * 网格的选项监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions whose adapter item is null open nothing.
            if (parent.getAdapter().getItem(position) == null) {
                return;
            }
            MovieBean movieBean = (MovieBean) parent.getAdapter().getItem(position);
            // The bean is passed whole as the "MovieBean" extra, which PlayActivityMV reads back
            // with getParcelableExtra.
            startActivity(new Intent(MovieMoreActivity.this, PlayActivityMV.class)
                    .putExtra("MovieBean",movieBean));
         }

    };

    private void loadData() {
        // The page size of 10 here must match the divisor in the totalPages calculation below. For
        // page 2 and cid 7, the path ends in /limit/10/page/2/cid/7.
        String url = ApiUrls.movieListUrl() + "/limit/" + 10 + "/page/" + page + "/cid/" + categoryId;
        try {
            HttpUtil.get(url, new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String responseString) throws JSONException {
                    dismissProgressDialog();
                    Log.i(TAG, "onResponse: " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status = jsonObject.getInt("status");
                    // Stops the refresh spinner for any parsed response before branching on
                    // status.
                    refreshLayout.setRefreshing(false);
                    if (status == 1) {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray list = jsonObject.getJSONArray("list");
                        TypeToken<ArrayList<MovieBean>> typeToken = new TypeToken<ArrayList<MovieBean>>() {
                        };
                        Gson gson = new Gson();
                        ArrayList<MovieBean> movies = gson.fromJson(list.toString(), typeToken.getType());
                        for (int i = 0; i < movies.size(); i++) {
                            Log.i(TAG, "onResponse: " + movies.get(i).getUrl());
                        }

                        // An empty list on any page only shows a toast and returns, which skips
                        // updateEmptyState and leaves page and the adapter unchanged; a non-empty
                        // later page is appended to the rows already shown.
                        if (movies.isEmpty() || page != 1) {
                            if (movies.isEmpty()) {
                                ToastUtil.show("没有数据了");
                                return;
                            }
                            adapter.addData(movies);
                        } else {
                            int count = jsonObject.getInt("count");
                            // Rounds up: a count of 25 gives 25 % 10 = 5, so 25 / 10 + 1 = 3
                            // pages, while a count of 30 gives exactly 3.
                            totalPages = (count % 10 > 0) ? (count / 10 + 1) : (count / 10);
                            Log.i(TAG, "onResponse: " + totalPages);
                            adapter.setData(movies);
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                        String message = jsonObject.getString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = "查询失败";
                        }
                        ToastUtil.show(message);
                        // Undoes the page increment so the next swipe asks for the same page
                        // again; page 1 stays at 1.
                        page = Math.max(1, page - 1);
                    }
                    updateEmptyState();
                }

                @Override
                public void onError(Request request, Exception e) {
                    page = Math.max(1, page - 1);
                    dismissProgressDialog();
                    Log.i(TAG, "onError: " + e.getMessage());
                    // Errors whose message mentions a closed or canceled call return here after
                    // page is rolled back and the dialog is dismissed, with no toast and no
                    // empty-state update.
                    if (e.getMessage() != null && (e.getMessage().contains("closed") || e.getMessage().contains("Canceled"))) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    ToastUtil.show("网络异常或访问出错");
                    updateEmptyState();

                }
            });
        } catch (Exception e) {
            // Reached if HttpUtil.get throws before any callback runs; the same rollback applies,
            // but updateEmptyState is not called.
            page = Math.max(1, page - 1);
            dismissProgressDialog();
            refreshLayout.setRefreshing(false);
            Log.i(TAG, "loadData: " + e.getMessage());
        }
    }

    /**
     * Used only for the first load; refresh and load-more call loadData directly and rely on their
     * own indicators, the spinner or the footer.
     */
    private void startLoading() {
        showProgressDialog("正在加载，请稍等");
        loadData();
    }

    private void initViews() {
        // The minimum upward travel in pixels, taken from the system, for a release to count as a
        // swipe up.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_and_load_layout_id);
        refreshLayout.setColorSchemeColors(Color.RED,
                Color.GREEN, Color.BLUE,
                Color.YELLOW);
        gridView = (GridView) findViewById(R.id.main_chatting_lv);
        footView = findViewById(R.id.footView);
        footView.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.empty_conversation_tv);
        emptyView.setText("");
        // The grid shows emptyView on its own whenever the adapter is empty; updateEmptyState only
        // changes the text and visibility of that view.
        gridView.setEmptyView(emptyView);
        gridView.setDrawingCacheEnabled(false);
        gridView.setScrollingCacheEnabled(false);
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        adapter = new BaseListAdapter<MovieBean>(this, movies, R.layout.infomation_movie_more_item) {
            @Override
            public void convert(ViewHolder helper, MovieBean item, ViewGroup parent, int position) {
                helper.setText(R.id.name, item.getName());
                helper.setText(R.id.desc, item.getDescription());
                String imageUrl = "";
                // Relative thumb paths get the image base URL in front; an empty thumb passes an
                // empty string to setImage.
                if (!TextUtils.isEmpty(item.getThumb())) {
                    imageUrl = ApiUrls.imageBaseUrl() + item.getThumb();
                }
                helper.setImage(R.id.img, imageUrl);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, so the response replaces the grid and
                // recalculates totalPages.
                page = 1;
                loadData();
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records positions and returns false, so the grid still scrolls and handles
                // clicks.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at 800, last move at 760, slop 16: 800 - 760 = 40 >= 16,
                        // so the release counts as a swipe up.
                        swipedUp = touchDownY - touchMoveY >= touchSlop;
                        break;
                }
                return false;
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last adapter item is visible, which includes the case where all
                // items fit on the screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    atListBottom = true;
                } else {
                    atListBottom = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All three conditions must hold: the list has stopped at the bottom, and the last
                // gesture moved upward by at least touchSlop.
                if (atListBottom && scrollState == SCROLL_STATE_IDLE && swipedUp) {
                    // page rises on every qualifying swipe, even past totalPages, and only
                    // pull-to-refresh resets it to 1; a failed load takes it back. noMoreData
                    // limits the "all loaded" toast to once until another page is requested.
                    page++;
                    // Example: with totalPages 3, a swipe moves page from 3 to 4, so no request is
                    // made and the toast shows once.
                    if (page <= totalPages) {
                        noMoreData = false;
                        footView.setVisibility(View.VISIBLE);
                        loadData();
                    } else {
                        if (!noMoreData) {
                            noMoreData = true;
                            ToastUtil.show("已经是所有数据了");
                        }
                    }
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_movie;
    }

    /**
     * 更新空数据提示
     */
    public void updateEmptyState() {
        // Hides the load-more footer once a load has finished.
        if (footView.getVisibility() == View.VISIBLE) {
            footView.setVisibility(View.GONE);
        }
        // Only an empty first page shows the prompt text; on a later page the rows already loaded
        // stay visible.
        if ((page == 1) && (adapter.getCount() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.pull_to_refresh_tap_label));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("cid");
        String title = intent.getStringExtra("title");
        // Without a category the request URL cannot be built, so the activity closes before its
        // views are set up.
        if (TextUtils.isEmpty(categoryId)) {
            finish();
            return;
        }
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, null, title, null, this);
        initViews();
        // When offline, the first request is skipped and the empty prompt is shown, so the user
        // can pull to refresh later.
        if (NetworkUtil.isNetworkAvailable(this)) {
            startLoading();
        } else {
            updateEmptyState();
        }
    }
}
