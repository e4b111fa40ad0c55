/*
 * Shows a movie home screen built from one JSON response: a looping banner of up to three
 * recommended movies, a grid of recommended movies, and one tab and one section block per
 * category. onActivityCreated sets dataLoaded and looks up the views. lazyLoad then starts
 * loadHomeData through showLoading, while pull-to-refresh calls loadHomeData directly. The
 * response callback rebuilds bannerViews, the grid and the category views, and whether bannerViews
 * is empty decides if the empty hint shows. bannerIndex, autoScrolling and bannerHandler together
 * drive a five-second banner auto-scroll that touches, onPause and onResume stop and restart.
 */
package com.quatenor.app.ui.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.common.utils.DensityUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.ui.information.adapter.BannerPagerAdapter;
import com.quatenor.app.ui.information.bean.MoviceTypeBean;
import com.quatenor.app.ui.information.bean.MovieBean;
import com.quatenor.app.ui.information.ui.MyViewPager;
import com.quatenor.app.ui.information.ui.ViewPagerScroller;
import com.quatenor.app.ui.BaseFragment2;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.NetworkUtil;
import com.quatenor.app.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影
 */
public class MovieFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {

    private MyViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private RadioGroup bannerDots;
    private List<MovieBean> movies = new ArrayList<>();
    private List<View> bannerViews = new ArrayList<>();
    /**
     * Index in bannerViews of the page shown. It starts at 1 because index 0 holds the wrap-around
     * copy of the last movie, so 1 is the first real page.
     */
    private int bannerIndex = 1;
    /**
     * True while autoScrollTask is posted or should keep reposting itself. Touch-down and onPause
     * clear it so a queued run does nothing, and touch-up and onResume set it again when they
     * repost.
     */
    private boolean autoScrolling = true;
    /**
     * Set after the first non-empty banner load so later refreshes do not post a second
     * autoScrollTask chain or reset the page.
     */
    private boolean bannerInitialized = false;
    private LinearLayout sectionContainer;
    private LinearLayout tabContainer;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * dataLoaded is set once the views exist. loading is set when a load starts and again on a
     * status-1 response, and cleared only on error or exception. After a successful load, lazyLoad
     * therefore does nothing more, and only pull-to-refresh reloads.
     */
    private boolean dataLoaded;
    private boolean loading;
    private static final String TAG = "MovieFragment";

    /**
     * Shared by tabs, more links, banner pages and section heads. Views with id R.id.more carry a
     * MoviceTypeBean tag, and all other views carry a MovieBean tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tab views get the id R.id.more in createTabView, so a tab click also opens the
            // category list.
            if (v.getId() == R.id.more) {
                MoviceTypeBean category = (MoviceTypeBean) v.getTag();
                if (category != null) {
                    startActivity(new Intent(getActivity(), MovieMoreActivity.class).putExtra("cid", category.getId()).putExtra("title", category.getCatname()));
                }
            } else {
                MovieBean movie = (MovieBean) v.getTag();
                if (movie != null) {
                    startActivity(new Intent(getActivity(), PlayActivityMV.class).putExtra("MovieBean", movie));
                }
            }
        }

    };

    /**
     * Builds one category tab as a gray centered label tagged with its category. Its width is one
     * sixth of the screen, so about six tabs fit before the container overflows.
     */
    private View createTabView(MoviceTypeBean typeBean) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = DensityUtil.dip2px(getActivity(), 5.0F);
        lp.rightMargin = DensityUtil.dip2px(getActivity(), 5.0F);
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lp);
        textView.setText(typeBean.getCatname());
        textView.setTextColor(Color.GRAY);
        textView.setWidth(DensityUtil.getScreenWidth(getActivity()) / 6);
        textView.setTag(typeBean);
        textView.setId(R.id.more);
        textView.setOnClickListener(itemClickListener);
        return textView;
    }

    /**
     * Inflates one banner page for a movie. The image URL is the image base URL joined to the
     * movie's thumb path, and the placeholder drawable is used while loading or on failure.
     */
    private View createBannerView(MovieBean movie) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_information_headview, null);
        TextView titleTxt = (TextView) view.findViewById(R.id.news_title);
        ImageView imgImage = (ImageView) view.findViewById(R.id.news_img);
        titleTxt.setText(movie.getName());
        ImageLoader.getInstance().displayImage(ApiUrls.imageBaseUrl() + movie.getThumb(), imgImage, ImageOptions.forResource(R.drawable.android_img));
        view.setTag(movie);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    /**
     * Wraps the given movies in a grid whose item clicks go to onItemClick, which opens the movie
     * at the clicked position.
     */
    private View createGridView(List<MovieBean> moviesSub) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.movice_four_type_layout, null);
        GridView gv = (GridView) view.findViewById(R.id.gv);
        gv.setAdapter(new BaseListAdapter<MovieBean>(getActivity(), moviesSub, R.layout.infomation_movie_item) {
            @Override
            public void convert(ViewHolder holder, MovieBean item, ViewGroup parent, int pos) {
                holder.setText(R.id.name, item.getName());
                holder.setText(R.id.desc, item.getDescription());
                // An empty thumb passes an empty path instead of the bare base URL.
                holder.setImage(R.id.img, TextUtils.isEmpty(item.getThumb()) ? "" : ApiUrls.imageBaseUrl() + item.getThumb());
            }
        });
        gv.setOnItemClickListener(this);
        return view;
    }

    /**
     * Builds one category block from at most the first four movies. An empty custom_view gives
     * no head and an empty grid.
     */
    private View createSectionView(MoviceTypeBean category) {
        List<MovieBean> categoryMovies = category.getCustom_view();
        // The head candidate is taken before the list is cut down, but it is only used when the
        // count is odd, so null never reaches the head.
        MovieBean movieHead = categoryMovies.isEmpty() ? null : categoryMovies.get(0);
        int movieCount = categoryMovies.size();//获取总数
        // Caps the section at four movies. For example, 7 movies become 4, giving an even count
        // and no head.
        if (movieCount > 4) {//总数大于4
            categoryMovies = categoryMovies.subList(0, 4);
            movieCount = 4;
        }

        // headHidden is true when the count is even. An odd count puts
        // the first movie in the head so the grid always gets an even number: 3 movies give a head
        // plus 2 in the grid, and 5 are capped to 4 with no head.
        boolean headHidden = movieCount % 2 == 0 ? true : false;
        View sectionView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_information_movie_item_three_fragment, null);
        View head = sectionView.findViewById(R.id.head);
        if (headHidden) {//偶数个时隐藏头部
            head.setVisibility(View.GONE);
        } else {
            head.setVisibility(View.VISIBLE);
            TextView titleTxt = (TextView) sectionView.findViewById(R.id.news_title);
            ImageView imgImage = (ImageView) sectionView.findViewById(R.id.news_img);
            View play = sectionView.findViewById(R.id.play);
            play.setVisibility(View.VISIBLE);
            titleTxt.setText(movieHead.getName());
            ImageLoader.getInstance().displayImage(ApiUrls.imageBaseUrl() + movieHead.getThumb(), imgImage, ImageOptions.forResource(R.drawable.android_img));
            head.setTag(movieHead);
            head.setOnClickListener(itemClickListener);
        }

        GridView gv = (GridView) sectionView.findViewById(R.id.gv);
        View more = sectionView.findViewById(R.id.more);
        more.setTag(category);
        more.setOnClickListener(itemClickListener);
        ((TextView) sectionView.findViewById(R.id.type_name)).setText(category.getCatname());
        // With a head shown, the grid skips the first movie. For example, 3 movies put movie 0 in
        // the head and movies 1 and 2 in the grid.
        gv.setAdapter(new BaseListAdapter<MovieBean>(getActivity(), (headHidden ? categoryMovies : categoryMovies.subList(1, categoryMovies.size())), R.layout.infomation_movie_item) {
            @Override
            public void convert(ViewHolder holder, MovieBean item, ViewGroup parent, int pos) {
                holder.setText(R.id.name, item.getName());
                holder.setText(R.id.desc, item.getDescription());
                holder.setImage(R.id.img, TextUtils.isEmpty(item.getThumb()) ? "" : ApiUrls.imageBaseUrl() + item.getThumb());
            }
        });
        gv.setOnItemClickListener(this);
        return sectionView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_movie_fragment;
    }

    @Override
    protected void initAdapter() {
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Starts a load only when the views exist, the page is visible and no load is marked as
     * running. Without a network it only refreshes the empty hint.
     */
    @Override
    protected void lazyLoad() {
        if (dataLoaded && userVisible && !loading) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                showLoading();
            } else {
                updateEmptyView();
            }
        }
    }

    /**
     * Marks the load as running before the request, so repeated lazyLoad calls during the request
     * do not start a second one.
     */
    private void showLoading() {
        loading = true;
        showProgressDialog("正在加载，请稍等");
        loadHomeData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before lazyLoad can act, since lazyLoad dereferences the views that
        // initViews looks up.
        dataLoaded = true;
        initViews();
    }

    private void initViews() {
        initBanner();
        tabContainer = (LinearLayout) findView(R.id.movie_type_container);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_and_load_layout_id);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        emptyView = (TextView) findView(R.id.empty_conversation_tv);
        emptyView.setText("");
        // Pull-to-refresh bypasses the loading flag and the network check and always sends a new
        // request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
            }
        });
        sectionContainer = (LinearLayout) findView(R.id.movie_type_);
    }

    /**
     * Sets up the banner pager over the shared bannerViews list. A touch pauses auto-scroll, and
     * page changes keep bannerIndex on a real page.
     */
    private void initBanner() {
        bannerPager = (MyViewPager) findView(R.id.head_vp);
        bannerDots = (RadioGroup) findView(R.id.head_vp_dot);
        bannerAdapter = new BannerPagerAdapter(bannerViews);
        new ViewPagerScroller(getActivity()).attach(bannerPager);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setBannerTouchListener(new MyViewPager.BannerTouchListener() {
            @Override
            public void onTouchDown() {
                // Dropping queued runs and clearing the flag together stops the scroll both now
                // and for any run already dequeued.
                bannerHandler.removeCallbacks(autoScrollTask);        //停止计时器
                autoScrolling = false;
            }

            @Override
            public void onTouchUp() {
                // The flag check keeps repeated touch-ups from posting more than one timer chain.
                if (!autoScrolling) {
                    bannerHandler.postDelayed(autoScrollTask, 5 * 1000);
                    autoScrolling = true;
                }
            }
        });
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bannerIndex = position;
                // Landing on a copy at either end maps to the matching real page. With five views,
                // position 0 maps to 3 and position 4 maps to 1.
                if (bannerIndex == 0) {
                    bannerIndex = bannerViews.size() - 2;       //如果索引到左边第一张,切换到右边
                } else if (bannerIndex == bannerViews.size() - 1) {
                    bannerIndex = 1;            //如果索引到右边最后一张,切换到左边
                }
                // The jump to the real page is sent as message 999 and delayed 600 ms, so the
                // animated slide onto the copy can finish before the switch, which happens without
                // animation.
                if (bannerIndex != position) {
                    Message msg = Message.obtain();
                    msg.what = 999;
                    bannerHandler.sendMessageDelayed(msg, 600);
                }
                // Dot i-1 stands for real page i, so the dot group needs one child per real page,
                // at most three here.
                bannerDots.check(bannerDots.getChildAt(bannerIndex - 1).getId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 自动滑动任务
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Each run moves one page forward with animation and reposts itself. From the last
            // real page it slides onto the trailing copy, which onPageSelected then maps back to
            // page 1.
            if (autoScrolling) {
                bannerPager.setCurrentItem(bannerIndex + 1, true);
                bannerHandler.postDelayed(autoScrollTask, 5 * 1000);
            }
        }
    };

    /**
     * Runs autoScrollTask and handles message 999, which jumps without animation to bannerIndex
     * after onPageSelected has moved it off a copy page.
     */
    private Handler bannerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    bannerPager.setCurrentItem(bannerIndex, false);
                    break;
            }
            return true;
        }
    });

    /**
     * Requests the home data once. The callback rebuilds the banner, the grid, the tabs and the
     * sections on success, or shows the server message on a non-1 status. A failure to even send
     * the request is caught below and only resets the loading state.
     */
    private void loadHomeData() {
        try {
            HttpUtil.request(ApiUrls.homeDataUrl(), new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    // The dialog and refresh spinner are dismissed before parsing, so a
                    // JSONException from a malformed body still leaves them closed.
                    dismissProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    refreshLayout.setRefreshing(false);
                    if (status == 1) {
                        // Stays true after success, which keeps lazyLoad from reloading when the
                        // page becomes visible again.
                        loading = true;
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray movieRecommend = jsonObject.getJSONArray("recommend");
                        Type movieListType = new TypeToken<ArrayList<MovieBean>>() {
                        }.getType();
                        List<MovieBean> banners = new Gson().fromJson(movieRecommend.toString(), movieListType);
                        List<MovieBean> bannerMovies = new ArrayList<>();
                        int movieCount = banners.size();
                        // Only the first three, or fewer when fewer are recommended, become
                        // banner pages.
                        bannerMovies.addAll(banners.subList(0, Math.min(movieCount, 3)));

                        // Wraps the three real pages with copies for looping: the last goes in
                        // front and the original first (index 1 after that insert) goes at the
                        // end. With recommend items a, b, c this gives [c, a, b, c, a]: five
                        // views, with real pages at indices 1 to 3. With none recommended the
                        // banner stays empty.
                        if (!bannerMovies.isEmpty()) {
                            // The last movie is copied to the front first, and then
                            // bannerMovies.get(1) is the original first movie, which is copied to
                            // the end. With one movie m this gives [m, m, m].
                            bannerMovies.add(0, bannerMovies.get(bannerMovies.size() - 1));
                            bannerMovies.add(bannerMovies.get(1));
                        }
                        // Cleared and refilled in place, so the adapter, the page listener and
                        // updateEmptyView all see the new pages.
                        bannerViews.clear();
                        for (MovieBean movie : bannerMovies) {
                            bannerViews.add(createBannerView(movie));
                        }

                        bannerAdapter.setViews(bannerViews);

                        // Only the first non-empty load starts the timer. A later refresh keeps
                        // the running timer and the current bannerIndex.
                        if (bannerViews.size() > 0 && !bannerInitialized) {
                            synchronized (bannerPager) {
                                bannerHandler.postDelayed(autoScrollTask, 5000);
                                bannerPager.setCurrentItem(bannerIndex);
                                bannerInitialized = true;
                            }
                        }

                        // The grid goes in first, so it always sits above the category sections
                        // rebuilt after it.
                        sectionContainer.removeAllViews();
                        // The grid under the banner shows the last four recommend items, or all
                        // of them when there are fewer.
                        sectionContainer.addView(createGridView(banners.subList(Math.max(0, movieCount - 4), movieCount)));

                        JSONArray lists = jsonObject.getJSONArray("list");
                        Type categoryListType = new TypeToken<ArrayList<MoviceTypeBean>>() {
                        }.getType();
                        ArrayList<MoviceTypeBean> categories = new Gson().fromJson(lists.toString(), categoryListType);//分类
                        // Keeps whatever child is at index 0 of the tab row and replaces the rest,
                        // so each refresh adds one tab and one section per category without
                        // duplicates.
                        if (categories != null) {
                            View firstTab = tabContainer.getChildAt(0);
                            tabContainer.removeAllViews();
                            tabContainer.addView(firstTab);
                            for (MoviceTypeBean moviceTypeBean : categories) {
                                tabContainer.addView(createTabView(moviceTypeBean));
                                sectionContainer.addView(createSectionView(moviceTypeBean));
                            }
                        }
                    } else {
                        // On a non-1 status, banners and sections are left as they were, and the
                        // message falls back to a default text when empty.
                        refreshLayout.setRefreshing(false);
                        String msg = jsonObject.getString("message");
                        if (TextUtils.isEmpty(msg)) {
                            msg = "查询失败";
                        }
                        ToastUtil.show(msg);
                    }
                    // Runs after both branches, so the hint reflects bannerViews whether or not
                    // this response replaced them.
                    updateEmptyView();
                }

                @Override
                public void onError(Request request, Exception e) {
                    // Clearing loading lets the next lazyLoad retry after a failed request.
                    loading = false;
                    dismissProgressDialog();
                    // A message containing "closed" or "Canceled" returns early with no toast and
                    // no empty-hint update, and the refresh spinner is not reset here.
                    if (e.getMessage() != null && (e.getMessage().contains("closed") || e.getMessage().contains("Canceled"))) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    ToastUtil.show("网络异常或访问出错");
                    updateEmptyView();
                }
            });
        } catch (Exception e) {
            // Reached when the request cannot be issued. Clearing the flag and dismissing the
            // dialog and spinner leaves the screen ready for a retry.
            loading = false;
            dismissProgressDialog();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // A null item at the position is ignored instead of being passed on as a null extra.
        if (adapterView.getAdapter().getItem(pos) == null) {
            return;
        }
        MovieBean movie = (MovieBean) adapterView.getAdapter().getItem(pos);
        startActivity(new Intent(getActivity(), PlayActivityMV.class).putExtra("MovieBean", movie));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner timer while the fragment is paused, so no page change runs in the
        // background.
        bannerHandler.removeCallbacks(autoScrollTask);
        autoScrolling = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer only when it was stopped and the banner has more than one view, so an
        // empty banner never starts scrolling.
        if (!autoScrolling && bannerViews.size() > 1) {
            Log.e(TAG, "start+MotionEvent");
            bannerHandler.postDelayed(autoScrollTask, 5000);
            autoScrolling = true;
        }
    }

    public void updateEmptyView() {
        // The hint depends only on the banner: with no banner views it shows the pull-to-refresh
        // text, even if sections exist.
        if (bannerViews.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.pull_to_refresh_tap_label));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
