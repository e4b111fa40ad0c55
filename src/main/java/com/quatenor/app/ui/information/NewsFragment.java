/*
 * Shows a news tab: a looping banner carousel with dot indicators and a thumbnail strip forms the
 * list header above a paged list of news items, both filled from HTTP endpoints. onActivityCreated
 * sets viewCreated and runs initViews; lazyLoad then calls loadData once the tab is visible, which
 * starts loadBanner and loadNews in parallel, and their callbacks fill bannerViews, dotGroup,
 * thumbContainer and newsAdapter. pageIndex and pageCount are shared by load-more, pull-to-refresh
 * and the news callback, which rolls pageIndex back on failure. The carousel keeps a copy of a
 * banner at each end and jumps back to the matching real page via handler message 999, while
 * autoScrollTask advances it every 5 seconds until touch or onPause stops it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.common.utils.DensityUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.ui.BaseFragment2;
import com.quatenor.app.ui.information.adapter.BannerPagerAdapter;
import com.quatenor.app.ui.information.bean.NewsInfomation;
import com.quatenor.app.ui.information.ui.MyViewPager;
import com.quatenor.app.ui.information.ui.ViewPagerScroller;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.app.util.HttpUtil;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.NetworkUtil;
import com.quatenor.app.util.zxing.view.RefreshAndLoadLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment2 {

    private static final String TAG = "ProjectAdvanceFragment";

    /**
     * Backing list handed to newsAdapter when it is created; later loads go through the adapter's
     * setData and addData.
     */
    private List<NewsInfomation> newsList = new ArrayList<>();
    private ListView listView;
    private BaseListAdapter<NewsInfomation> newsAdapter;


    /**
     * Set in onActivityCreated; lazyLoad requires it so no load starts before initViews has
     * created the views the callbacks write to.
     */
    private boolean viewCreated;
    /**
     * Set once a news response has status 1; after that lazyLoad does nothing, so further loads
     * come only from pull-to-refresh or load-more.
     */
    private boolean dataLoaded;
    private TextView emptyView;


    /**
     * One-based page sent as the "page" parameter; page 1 replaces the list and recomputes
     * pageCount, higher pages append.
     */
    private int pageIndex = 1;
    private RefreshAndLoadLayout refreshLayout;
    private BannerPagerAdapter bannerAdapter;
    MyViewPager headViewPager;
    /**
     * Adapter position of the shown page; it starts at 1 because position 0 holds a copy of the
     * last banner.
     */
    private int bannerIndex = 1;//viewpager当前页码
    /**
     * Number of 6-item pages, derived from "count" in the first-page response; load-more stops
     * once pageIndex passes it. Starting at 1 means load-more asks for nothing until a first page
     * has arrived.
     */
    private int pageCount = 1;
    /**
     * Pages in order: copy of the last banner, the real banners, copy of the first, so N banners
     * give N+2 pages.
     */
    private ArrayList<View> bannerViews = new ArrayList<>();
    private RadioGroup dotGroup;
    private ArrayList<NewsInfomation> topNews;
    private LinearLayout thumbContainer;
    /**
     * Keeps pull-to-refresh from starting a second banner request while one is pending; cleared
     * only on failure.
     */
    private boolean bannerLoading = false;
    /**
     * Makes the first successful banner load the only one that schedules autoScrollTask and sets
     * the start page.
     */
    private boolean bannerLoaded = false;

    /**
     * Message 999 jumps to bannerIndex without animation; onPageSelected sends it after the pager
     * lands on an end copy.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    // With banners A,B,C the pages are C,A,B,C,A; landing on page 4 sets
                    // bannerIndex 1, and the jump looks seamless because both pages show A.
                    headViewPager.setCurrentItem(bannerIndex, false);
                    break;
            }
            return true;
        }
    });

    /**
     * True while the autoScrollTask chain is meant to run; touch-down and onPause clear it and
     * remove the posted task.
     */
    private boolean autoScroll = true;
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScroll) {
                // Moves one page right with animation; onPageSelected updates bannerIndex, so the
                // next run continues from the new page, and passing the last real banner lands on
                // the end copy that gets wrapped.
                headViewPager.setCurrentItem(bannerIndex + 1, true);
                handler.postDelayed(autoScrollTask, 5000);
            }
        }
    };

    /**
     * Inflates one carousel page showing the banner's title and image (image base URL plus thumb
     * path); a tap opens the same detail screen as a list item. The end copies are built by
     * separate calls, so each is its own view.
     */
    private View buildBannerView(final NewsInfomation news) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_information_headview, null);
        TextView title = (TextView) view.findViewById(R.id.news_title);
        ImageView newsImg = (ImageView) view.findViewById(R.id.news_img);
        title.setText(news.getTitle());
        ImageLoader.getInstance().displayImage(ApiUrls.imageBaseUrl() + news.getThumb(), newsImg, ImageOptions.forResource(R.drawable.android_img));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsDetail(news);
            }
        });
        return view;
    }

    /**
     * Fills newsDetailUrl's format with the item id to get the page URL, and passes title, full
     * image URL and description along to WebAboutActivity.
     */
    private void openNewsDetail(NewsInfomation infomation) {
        Intent intent = new Intent(getActivity(), WebAboutActivity.class)
                .putExtra("linkUrl", String.format(ApiUrls.newsDetailUrl(), infomation.getId()))
                .putExtra("39_38fule", infomation.getTitle())
                .putExtra("img", ApiUrls.imageBaseUrl() + infomation.getThumb())
                .putExtra("text", infomation.getDescription())
                .putExtra("desc", infomation.getTitle());
        startActivity(intent);
    }

    private void loadData() {
        // Only loadNews' callbacks dismiss this dialog; the banner request never touches it.
        showProgressDialog("正在加载，请稍等");
        //加载banner
        loadBanner();
        //加载项目列表
        loadNews();
    }

    /**
     * Builds the list header and list and wires every listener; it has to run before any load,
     * since the callbacks use dotGroup, thumbContainer, refreshLayout and newsAdapter.
     */
    private void initViews() {
        //轮播图布局
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_information_news_fragment__head, null);
        headViewPager = (MyViewPager) headView.findViewById(R.id.head_vp);
        thumbContainer = (LinearLayout) headView.findViewById(R.id.show_tuijian_img);
        dotGroup = (RadioGroup) headView.findViewById(R.id.head_vp_dot);
        bannerAdapter = new BannerPagerAdapter(bannerViews);
        ViewPagerScroller viewPagerScroller = new ViewPagerScroller(getActivity());
        viewPagerScroller.attach(headViewPager);
        headViewPager.setAdapter(bannerAdapter);
        headViewPager.setBannerTouchListener(new MyViewPager.BannerTouchListener() {

            @Override
            public void onTouchDown() {
                // Touch-down stops auto-scrolling so the user's drag is not fought by a timed page
                // change.
                handler.removeCallbacks(autoScrollTask);
                autoScroll = false;
            }

            @Override
            public void onTouchUp() {
                // Reposting only when stopped keeps repeated touch-up events from scheduling the
                // task twice.
                if (!autoScroll) {
                    handler.postDelayed(autoScrollTask, 5000);
                    autoScroll = true;
                }
            }
        });
        headViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example with 3 banners (5 pages): position 0 becomes 3, the real last banner,
                // and position 4 becomes 1, the real first one.
                bannerIndex = position;
                if (bannerIndex == 0) {
                    bannerIndex = bannerViews.size() - 2;
                } else if (bannerIndex == (bannerViews.size() - 1)) {
                    bannerIndex = 1;
                }
                if (bannerIndex != position) {
                    Message message = Message.obtain();
                    message.what = 999;
                    // The 600 ms delay lets the animated scroll onto the end copy finish before
                    // the silent jump.
                    handler.sendMessageDelayed(message, 600);
                }
                // Real banners sit at positions 1..N, so dot i-1 belongs to page i; loadBanner adds
                // one dot per banner.
                dotGroup.check(dotGroup.getChildAt(bannerIndex - 1).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refreshLayout = (RefreshAndLoadLayout) findView(R.id.refresh_and_load_layout_id);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        listView = (ListView) findView(R.id.main_chatting_lv);
        // PauseOnScrollListener holds back image loading while the list is dragged or flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true)); // 防止滑动卡顿
        emptyView = (TextView) findView(R.id.empty_conversation_tv);
        emptyView.setText("");


        // The header takes list position 0 and the footer the last position, so item click
        // positions include them.
        listView.addHeaderView(headView);
        listView.addFooterView(new View(getActivity()));
        // Stays hidden until updateEmptyView sets its text and visibility.
        listView.setEmptyView(emptyView);
        listView.setDrawingCacheEnabled(false);
        listView.setScrollingCacheEnabled(false);

        newsAdapter = new BaseListAdapter<NewsInfomation>(getActivity(), newsList, R.layout.infomation_news_item) {
            @Override
            public void convert(ViewHolder holder, NewsInfomation newsinfo, ViewGroup parent, int position) {
                holder.setText(R.id.title, newsinfo.getTitle());
                holder.setText(R.id.desc, newsinfo.getDescription());
                // create_time is in seconds and is multiplied by 1000 for Date's milliseconds; a
                // negative value shows no time.
                holder.setText(R.id.time, newsinfo.getCreate_time() < 0 ? "" : DateFormats.dateFormat.format(new Date(newsinfo.getCreate_time() * 1000)));
                // An empty thumb gives an empty URL rather than the bare image base URL.
                holder.setImage(R.id.img, TextUtils.isEmpty(newsinfo.getThumb()) ? "" : ApiUrls.imageBaseUrl() + newsinfo.getThumb());
                // Only isnew == 1 shows the flag; INVISIBLE keeps its space so rows line up.
                holder.getView(R.id.flag_new).setVisibility(newsinfo.getIsnew() == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        };

        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(itemClickListener);

        refreshLayout.setOnLoadListener(new RefreshAndLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // pageIndex is advanced before the request and is read inside loadNews, so the
                // next page number is what gets sent; a failed load takes it back.
                pageIndex++;
                // Example: count 13 gives pageCount 3; after page 3, the next pull makes pageIndex
                // 4 and shows the end-of-data toast instead of a request.
                if (pageIndex <= pageCount) {
                    loadNews();
                } else {
                    ToastUtil.show("已经是所有数据了");
                    refreshLayout.setLoading(false);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace the list and recompute pageCount.
                pageIndex = 1;
                if (!bannerLoading) {
                    loadBanner();
                }
                loadNews();
            }
        });
    }

    /**
     * Requests the banner list with the token; on status 1 builds one page and dot per banner,
     * fills the thumbnail strip, adds the end copies and passes the list to the adapter. Other
     * statuses are ignored.
     */
    private void loadBanner() {
        bannerLoading = true;
        try {
            HttpUtil.request(ApiUrls.newsHeadUrl(), new HttpUtil.HttpCallback<String>() {

                @Override
                public void onResult(String responseInfo) throws JSONException {
                    JSONObject object = new JSONObject(responseInfo);
                    final int status = object.getInt("status");
                    if (status == 1) {
                        bannerLoading = true;
                        JSONArray jsonArray = object.getJSONArray("data");
                        TypeToken<ArrayList<NewsInfomation>> typeToken = new TypeToken<ArrayList<NewsInfomation>>() {
                        };
                        final ArrayList<NewsInfomation> banners = new Gson().fromJson(jsonArray.toString(), typeToken.getType());
                        // Returning here leaves the carousel unchanged; without it banners.get(num
                        // - 1) below would ask for index -1.
                        if (banners.isEmpty()) {
                            return;
                        }
                        // One dot per banner, so onPageSelected finds the dot of every real page.
                        dotGroup.removeAllViews();
                        for (int i = 0; i < banners.size(); i++) {
                            bannerViews.add(buildBannerView(banners.get(i)));
                            RadioButton dot = new RadioButton(getActivity());
                            dot.setBackgroundResource(R.drawable.android_radiobutton_select);
                            dot.setButtonDrawable(android.R.color.transparent);
                            dotGroup.addView(dot, DensityUtil.dip2px(getActivity(), 5.0F), DensityUtil.dip2px(getActivity(), 5.0F));
                        }
                        int num = banners.size();
                        // The strip holds as many thumbnails as the layout has images.
                        for (int i = 0; i < banners.size() && i < thumbContainer.getChildCount(); i++) {
                            ImageView thumb = (ImageView) thumbContainer.getChildAt(i);
                            ImageLoader.getInstance().displayImage(ApiUrls.imageBaseUrl() + banners.get(i).getThumb(), thumb, ImageOptions.forResource(R.drawable.android_img));
                            final int finalI = i;
                            thumb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openNewsDetail(banners.get(finalI));
                                }
                            });
                        }
                        // For banners A,B,C these two lines turn A,B,C into C,A,B,C,A, matching
                        // the wrap rules in onPageSelected.
                        bannerViews.add(0, buildBannerView(banners.get(num - 1)));
                        bannerViews.add(buildBannerView(banners.get(0)));
                        bannerAdapter.setViews(bannerViews);
                        // On the first load bannerIndex is still 1, so the pager opens on the
                        // first real banner rather than the end copy.
                        if (bannerViews.size() > 0 && !bannerLoaded) {
                            synchronized (listView) {
                                handler.postDelayed(autoScrollTask, 5000);
                                headViewPager.setCurrentItem(bannerIndex);
                                bannerLoaded = true;
                            }
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception error) {
                    // Clearing the flag lets the next pull-to-refresh try the banner request
                    // again.
                    bannerLoading = false;
                    ToastUtil.show("网络异常或访问出错");
                }
            }, new HttpUtil.RequestParam("token", ApiUrls.TOKEN));
        } catch (IOException e) {
            bannerLoading = false;
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageIndex with limit 6; the callback always dismisses the progress dialog and
     * stops both refresh and load-more spinners before looking at the result.
     */
    private void loadNews() {
        try {
            HttpUtil.request(ApiUrls.newsListUrl(), new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String responseInfo) throws JSONException {

                    dismissProgressDialog();
                    JSONObject object = new JSONObject(responseInfo);
                    int status = object.getInt("status");
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    if (status == 1) {
                        dataLoaded = true;
                        JSONObject jsonObject = object.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        TypeToken<ArrayList<NewsInfomation>> typeToken = new TypeToken<ArrayList<NewsInfomation>>() {
                        };
                        ArrayList<NewsInfomation> news = new Gson().fromJson(jsonArray.toString(), typeToken.getType());
                        if (pageIndex == 1) {
                            int count = jsonObject.getInt("count");
                            // Rounds up: count 13 gives 13 / 6 = 2 plus 1 for the remainder, so 3
                            // pages; count 12 gives exactly 2.
                            pageCount = (count % 6) > 0 ? ((count / 6) + 1) : (count / 6);
                            // The "new" array is parsed with the same type as the list and fills
                            // the strip one thumbnail per entry, in child order.
                            JSONArray newsJsonArray = jsonObject.getJSONArray("new");
                            topNews = new Gson().fromJson(newsJsonArray.toString(), typeToken.getType());
                            // The strip thumbnails are also set in loadBanner, so whichever of the
                            // two responses arrives last decides their images and click targets.
                            for (int i = 0; i < topNews.size(); i++) {
                                ImageView thumb = (ImageView) thumbContainer.getChildAt(i);
                                ImageLoader.getInstance().displayImage(ApiUrls.imageBaseUrl() + topNews.get(i).getThumb(), thumb, ImageOptions.forResource(R.drawable.android_img));
                                final int finalI = i;
                                thumb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openNewsDetail(topNews.get(finalI));
                                    }
                                });
                            }
                        }
                        // Page 1 with items replaces the list and later pages append; an empty
                        // page on any request shows a toast and returns before updateEmptyView.
                        if (news.isEmpty() || pageIndex != 1) {
                            if (news.isEmpty()) {
                                ToastUtil.show("没有数据了");
                                refreshLayout.setLoading(false);
                                return;
                            } else {
                                newsAdapter.addData(news);
                            }
                        } else {
                            newsAdapter.setData(news);
                        }
                    } else {
                        refreshLayout.setLoading(false);
                        refreshLayout.setRefreshing(false);
                        String message = object.getString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = "查询失败";
                        }
                        ToastUtil.show(message);
                        // Undoes the increment made by load-more so the same page is asked for
                        // next time; the max keeps page 1 from dropping to 0.
                        pageIndex = Math.max(1, pageIndex - 1);
                    }
                    updateEmptyView();
                }

                @Override
                public void onError(Request request, Exception error) {
                    // Network or server failure gets the same rollback, so a retried load-more
                    // asks for the failed page again.
                    pageIndex = Math.max(1, pageIndex - 1);
                    dismissProgressDialog();
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    ToastUtil.show("网络异常或访问出错");
                    updateEmptyView();
                }
            }, new HttpUtil.RequestParam("token", ApiUrls.TOKEN), new HttpUtil.RequestParam("limit", "6")
                    , new HttpUtil.RequestParam("page", pageIndex + ""));
        } catch (IOException e) {
            // Covers request setup throwing before any callback; spinners and dialog are reset the
            // same way, without a toast.
            pageIndex = Math.max(1, pageIndex - 1);
            dismissProgressDialog();
            refreshLayout.setLoading(false);
            refreshLayout.setRefreshing(false);
        }
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // parent.getAdapter() is the header-wrapping adapter, which gives a null item for the
            // header and footer positions, so taps on them are ignored.
            if (null == parent.getAdapter().getItem(position)) {
                return;
            }
            final NewsInfomation item = (NewsInfomation) parent.getAdapter().getItem(position);
            openNewsDetail(item);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_news_fragment;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAdapter() {
    }

    @Override
    protected void lazyLoad() {
        // All three must hold; with no network the empty hint is shown and dataLoaded stays false,
        // so a later call tries again.
        if (viewCreated && userVisible && !dataLoaded) {
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                updateEmptyView();
                return;
            }
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        initViews();
    }

    public void updateEmptyView() {
        // The hint shows only when the first page is current and the adapter holds no items; any
        // loaded items hide it.
        if (pageIndex == 1 && newsAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.pull_to_refresh_tap_label));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the posted task and clearing the flag stops the scroll chain while the fragment
        // is not in front.
        handler.removeCallbacks(autoScrollTask);
        autoScroll = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only if stopped and banners have been added; after a banner load bannerViews
        // has at least 3 pages.
        if (!autoScroll && bannerViews.size() > 1) {
            handler.postDelayed(autoScrollTask, 5000);
            autoScroll = true;
        }
    }
}
