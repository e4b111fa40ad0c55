/*
 * Shows a news feed made of a looping banner header, a row of recommended thumbnails and a paged
 * list that grows on pull-up and resets on pull-down. With a network, head and list data come from
 * HttpUtil requests; without one, both are read from CacheManager files and come back through the
 * handler as MSG_HEAD_CACHED and MSG_LIST_CACHED. parseHeadJson builds the banner pages and
 * parseListJson fills the list, the page count and the thumbnails, so initViews must have created
 * the views before any response arrives. pageIndex is shared by paging, refresh, caching and
 * failure handling, and every failure path rolls it back to no less than 1.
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
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.common.utils.DensityUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.ui.BaseFragment2;
import com.quatenor.app.ui.information.adapter.BannerPagerAdapter;
import com.quatenor.app.ui.information.bean.NewsInfomation;
import com.quatenor.app.ui.information.ui.MyViewPager;
import com.quatenor.app.ui.information.ui.ViewPagerScroller;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.app.util.CacheManager;
import com.quatenor.app.util.HttpUtil;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.NetworkUtil;
import com.quatenor.app.util.zxing.view.RefreshAndLoadLayout;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻资讯
 */
public class NewsInfomationFragment extends BaseFragment2 {

  private static final String TAG = "NewsFragment";
  /**
   * Message codes passed to CacheManager and dispatched in the handler: the SAVED codes carry a
   * boolean in msg.obj, the CACHED codes carry the cached Serializable.
   */
  public final int MSG_LIST_SAVED = 1024;
  public final int MSG_LIST_CACHED = 1280;
  public final int MSG_HEAD_SAVED = 1088;
  public final int MSG_HEAD_CACHED = 1360;
  //current page index for request
  private int pageIndex = 1;
  private ListView listView;
  private BaseListAdapter<NewsInfomation> newsAdapter;
  private List<NewsInfomation> newsList = new ArrayList<>();
  //refresh layout
  private RefreshAndLoadLayout refreshLayout;
  private TextView emptyView;
  //head parts
  private BannerPagerAdapter headAdapter;
  private MyViewPager headViewPager;
  private List<View> headViews = new ArrayList<>();
  private LinearLayout thumbContainer;
  private ArrayList<NewsInfomation> recommendList;
  /**
   * Index into headViews, which holds a padding page at each end, so 1 is the first real banner
   * and 0 is a copy of the last one.
   */
  private int currentHeadPosition = 1;
  //总页数
  private int totalPages = 1;
  //轮播点
  private RadioGroup dotGroup;

  /**
   * create head view
   *
   */
  private View createHeadView(final NewsInfomation news) {
    View view =
        LayoutInflater.from(getActivity()).inflate(R.layout.fragment_information_headview, null);
    TextView title = (TextView) view.findViewById(R.id.news_title);
    ImageView imageView = (ImageView) view.findViewById(R.id.news_img);
    title.setText(news.getTitle());
    ImageLoader.getInstance().displayImage(ApiUrls.imageBaseUrl() + news.getThumb(), imageView,
        ImageOptions.forResource(R.drawable.android_img));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openNewsDetail(news);
      }
    });
    return view;
  }

  /**
   * Keeps the first auto-scroll post and initial page jump to one time, so a refresh that parses
   * head data again does not post a second runnable.
   */
  private boolean autoScrollStarted = false;
  private boolean hasHeadData;

  private Handler handler = new Handler(new Handler.Callback() {

    @Override public boolean handleMessage(Message msg) {
      switch (msg.what) {
        // Posted by onPageSelected 600 ms after it lands on a padding page; the jump without
        // animation hides the switch to the identical real page.
        case 999://jump from a padding page to its real page without animation
          headViewPager.setCurrentItem(currentHeadPosition,false);
          break;
        case MSG_LIST_SAVED:
          boolean cache = (boolean) msg.obj;
          break;
        // A null or non-String value means no usable cache, so the empty prompt is shown and the
        // dialog closed; on a JSON error parseListJson has already closed the dialog itself.
        case MSG_LIST_CACHED:
          Serializable value = (Serializable) msg.obj;
          if (value != null && (value instanceof String)) {
            try {
              parseListJson(String.valueOf(value));
            } catch (JSONException e) {
              e.printStackTrace();
              updateEmptyView();
            }
          } else {
            updateEmptyView();
            dismissProgressDialog();
          }
          break;
        case MSG_HEAD_SAVED:
          cache = (boolean) msg.obj;
          break;
        // Unlike the list case, a missing head cache leaves the banner empty and only closes the
        // dialog.
        case MSG_HEAD_CACHED:
          value = (Serializable) msg.obj;
          if (value != null && (value instanceof String)) {
            try {
              parseHeadJson(String.valueOf(value));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            dismissProgressDialog();
          }
          break;
      }
      return true;
    }

  });
  //自动轮播开关
  private boolean autoScrollEnabled = true;
  //自动轮播任务
  private final Runnable autoScrollRunnable = new Runnable() {

    // Advances one page every 5 seconds and reposts itself while enabled; stepping onto the
    // trailing padding page is turned back into page 1 by onPageSelected.
    @Override public void run() {
      if (autoScrollEnabled) {
        headViewPager.setCurrentItem(currentHeadPosition+1, true);
        handler.postDelayed(autoScrollRunnable, 5 * 1000);
      }
    }

  };

  /**
   * parse head data and show it
   *
   */
  private void parseHeadJson(String content) throws JSONException {
    JSONObject jsonObject = new JSONObject(content);
    int status = jsonObject.getInt("status");
    // Any status other than 1, or an empty data array below, returns early and leaves the current
    // banners in place.
    if (status != 1) {
      return;
    }
    JSONArray dataArray = jsonObject.getJSONArray("data");
    Type listType = new TypeToken<ArrayList<NewsInfomation>>() {
    }.getType();
    ArrayList<NewsInfomation> result = new Gson().fromJson(dataArray.toString(), listType);
    if (result.size() < 1) {
      return;
    }
    // For banners A, B, C the pages become [C, A, B, C, A]: five views, real pages 1 to 3 and dots
    // 0 to 2, so dot index is always page index minus 1.
    List<View> views = new ArrayList<>();
    // One dot per banner, so onPageSelected finds the dot of every real page.
    dotGroup.removeAllViews();
    for (int i = 0; i < result.size(); i++) {
      views.add(createHeadView(result.get(i)));
      dotGroup.addView(createDotView());
    }
    //padding pages at both ends for endless looping
    views.add(0, createHeadView(result.get(result.size() - 1)));
    views.add(createHeadView(result.get(0)));
    this.headViews = views;
    headAdapter.setViews(headViews);
    if (headViews.size() > 0 && !autoScrollStarted) {
      synchronized (listView) {
        handler.postDelayed(autoScrollRunnable, 5 * 1000);
        // Shows page 1, the first real banner, rather than page 0, which is the padding copy of
        // the last one.
        headViewPager.setCurrentItem(currentHeadPosition);
        autoScrollStarted = true;
      }
    }
  }

  //item click
  private void openNewsDetail(NewsInfomation news) {
    // The detail URL is newsDetailUrl with the news id formatted in; the title, thumbnail and
    // description travel as extras to WebAboutActivity.
    startActivity(new Intent(getActivity(), WebAboutActivity.class)
        .putExtra("linkUrl", String.format(ApiUrls.newsDetailUrl(), news.getId()))
        .putExtra("39_38fule", news.getTitle())
        .putExtra("img", ApiUrls.imageBaseUrl() + news.getThumb())
        .putExtra("text", news.getDescription())
        .putExtra("desc", news.getTitle()));
  }

  private void parseListJson(String content) throws JSONException {
    // The dialog closes before parsing and the loading and refreshing indicators stop before the
    // status check, so both success and failure status leave them stopped.
    dismissProgressDialog();
    JSONObject jsonObject = new JSONObject(content);
    int status = jsonObject.getInt("status");
    //data.list  data.count data.new
    refreshLayout.setLoading(false);
    refreshLayout.setRefreshing(false);
    if (status == 1) {
      JSONObject data = jsonObject.getJSONObject("data");
      JSONArray dataArray = data.getJSONArray("list");
      Type listType = new TypeToken<ArrayList<NewsInfomation>>() {
      }.getType();
      ArrayList<NewsInfomation> result = new Gson().fromJson(dataArray.toString(), listType);
      //请求第一页的数据
      if (pageIndex == 1) {
        //总页数
        int count = data.getInt("count");
        // Rounds up to whole pages of 6: count 13 gives 13 % 6 = 1, so 13 / 6 + 1 = 3 pages; count
        // 12 gives 2; count 0 gives 0.
        totalPages = count % 6 > 0 ? (count / 6 + 1) : count / 6;
        //推荐新闻
        JSONArray recommendArray = data.getJSONArray("new");
        recommendList = new Gson().fromJson(recommendArray.toString(), listType);
        // The i-th recommendation is shown in the i-th child of thumbContainer, each child being
        // cast to ImageView.
        for (int i = 0; i < recommendList.size(); i++) {
          ImageView view = (ImageView) thumbContainer.getChildAt(i);
          ImageLoader.getInstance()
              .displayImage(ApiUrls.imageBaseUrl() + recommendList.get(i).getThumb(), view,
                  ImageOptions.forResource(R.drawable.android_img));
          // The listener reads recommendList at click time, so a later page-1 load changes what an
          // existing thumbnail opens.
          final int finalI = i;
          view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              openNewsDetail(recommendList.get(finalI));
            }
          });
        }
      }
      // Page 1 replaces the adapter data and later pages append; an empty result on any page shows
      // a toast and returns without calling updateEmptyView or changing pageIndex.
      if (!result.isEmpty() && pageIndex == 1) {
        newsAdapter.setData(result);
      } else if (result.isEmpty()) {
        ToastUtil.show("没有数据了");
        refreshLayout.setLoading(false);
        return;
      } else {
        newsAdapter.addData(result);
      }
    } else {
      refreshLayout.setLoading(false);
      refreshLayout.setRefreshing(false);
      String message = jsonObject.getString("message");
      message = TextUtils.isEmpty(message) ? "查询失败" : message;
      ToastUtil.show(message);
      // Undoes the increment made in onLoad; for page 1 Math.max keeps the index at 1.
      pageIndex = Math.max(1, pageIndex - 1);
    }
    updateEmptyView();
  }

  /**
   * request data for the first load
   *
   */
  private void loadData() {
    showProgressDialog("正在加载，请稍等");
    // Offline, both cache files are read and their contents arrive later through the handler
    // instead of the HTTP callbacks.
    if (NetworkUtil.isNetworkAvailable(getActivity())) {
      requestHeadData();
      requestListData();
    } else {
      CacheManager.getInstance().readCache(handler, "news_information.txt", MSG_LIST_CACHED);
      CacheManager.getInstance().readCache(handler, "news_information_head.txt", MSG_HEAD_CACHED);
    }
  }

  /**
   * init views goes here
   *
   */
  private void initViews() {
    // The head layout becomes a list header, so list positions include it and its items reach
    // onItemClick with a null item.
    View head =
        LayoutInflater.from(getActivity()).inflate(R.layout.fragment_information_news_fragment__head,
            null);
    headViewPager = (MyViewPager) head.findViewById(R.id.head_vp);
    thumbContainer = (LinearLayout) head.findViewById(R.id.show_tuijian_img);
    dotGroup = (RadioGroup) head.findViewById(R.id.head_vp_dot);
    headAdapter = new BannerPagerAdapter(headViews);
    ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
    scroller.attach(headViewPager);
    headViewPager.setAdapter(headAdapter);
    // A touch cancels the pending scroll; release reposts it only if it was stopped, so at most
    // one runnable is queued.
    headViewPager.setBannerTouchListener(new MyViewPager.BannerTouchListener() {
      @Override public void onTouchDown() {//按下事件
        handler.removeCallbacks(autoScrollRunnable);//remove msg
        autoScrollEnabled = false;
      }

      @Override public void onTouchUp() {//抬起事件
        if (!autoScrollEnabled) {
          handler.postDelayed(autoScrollRunnable, 5 * 1000);
          autoScrollEnabled = true;
        }
      }
    });
    headViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // With five pages (three banners), position 0 maps to 3 and position 4 maps to 1; any remap
      // schedules message 999 to make the jump.
      @Override public void onPageSelected(int position) {
        currentHeadPosition = position;
        //如果滑动到首尾的占位页，换到对应的真实页
        if (currentHeadPosition == 0) {
          currentHeadPosition = headViews.size() - 2;
        } else if (currentHeadPosition == headViews.size() - 1){
          currentHeadPosition = 1;
        }
        if (currentHeadPosition != position) {
          Message message = Message.obtain();
          message.what = 999;
          handler.sendMessageDelayed(message, 600);
        }
          dotGroup.check(dotGroup.getChildAt(currentHeadPosition-1).getId());
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    refreshLayout = (RefreshAndLoadLayout) findView(R.id.refresh_and_load_layout_id);
    refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
    listView = (ListView) findView(R.id.main_chatting_lv);
    emptyView = (TextView) findView(R.id.empty_conversation_tv);
    emptyView.setText("");
    listView.addHeaderView(head);
    // An empty TextView footer, which like the header reports a null item.
    listView.addFooterView(new TextView(getActivity()));
    listView.setEmptyView(emptyView);
    listView.setDrawingCacheEnabled(false);
    listView.setScrollingCacheEnabled(false);
    newsAdapter = new BaseListAdapter<NewsInfomation>(getActivity(), newsList,
        R.layout.infomation_news_item) {
      @Override public void convert(ViewHolder holder, NewsInfomation item, ViewGroup parent,
          int position) {
        holder.setText(R.id.title, item.getTitle());
        holder.setText(R.id.desc, item.getDescription());
        String time;
        // A negative create_time shows no date; otherwise the value is seconds, and the 1000L
        // factor converts to milliseconds in long arithmetic.
        if (item.getCreate_time() < 0) {
          time = "";
        } else {
          time = DateFormats.dateFormat.format(new Date(item.getCreate_time() * 1000L));
        }
        holder.setText(R.id.time, time);
        String url;
        if (TextUtils.isEmpty(item.getThumb())) {
          url = "";
        } else {
          url = ApiUrls.imageBaseUrl() + item.getThumb();
        }
        holder.setImage(R.id.img, url);
        // INVISIBLE rather than GONE keeps the flag's space, so items with and without it line up
        // the same.
        holder.getView(R.id.flag_new).setVisibility(item.getIsnew() == 1 ? View.VISIBLE : View.INVISIBLE);
      }
    };
    listView.setAdapter(newsAdapter);
    listView.setOnItemClickListener(itemClickListener);
    // Universal Image Loader pauses image loading while the list scrolls or flings and resumes
    // when it stops.
    listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    refreshLayout.setOnLoadListener(new RefreshAndLoadLayout.OnLoadListener() {
      @Override public void onLoad() {
        //如果当前页数小于最大页数。
        // pageIndex is raised before the request; a failed load takes it back.
        if (pageIndex++ < totalPages) {
          requestListData();
        } else {
          ToastUtil.show("已经是所有数据了");
          refreshLayout.setLoading(false);
        }
      }
    });
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // Resetting to 1 makes the next list response replace the data, recompute totalPages and
        // be written to the cache.
        pageIndex = 1;
        requestHeadData();
        requestListData();
      }
    });
  }

  private void requestHeadData() {
    try {
      // The response is saved to the head cache only after it parses, since a JSONException skips
      // the save; a failed request leaves the banners unchanged.
      HttpUtil.request(ApiUrls.newsHeadUrl(), new HttpUtil.HttpCallback<String>() {
        @Override public void onResult(String result) {
          try {
            parseHeadJson(result);
            CacheManager.getInstance()
                .saveCache(handler, result, "news_information_head.txt", MSG_HEAD_SAVED);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override public void onError(Request request, Exception e) {
        }
      }, new HttpUtil.RequestParam("token", ApiUrls.TOKEN));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * A 5 dp square radio whose button drawable is transparent, so only the background selector
   * shows the checked state.
   */
  private View createDotView() {
    RadioButton button = new RadioButton(getActivity());
    button.setBackgroundResource(R.drawable.android_radiobutton_select);
    button.setButtonDrawable(android.R.color.transparent);
    button.setWidth(DensityUtil.dip2px(getActivity(), 5.0F));
    button.setHeight(DensityUtil.dip2px(getActivity(), 5.0F));
    return button;
  }

  /**
   * request list data
   *
   */
  private void requestListData() {
    try {
      // limit 6 matches the divisor used for totalPages, and page sends the current pageIndex.
      HttpUtil.request(ApiUrls.newsListUrl(), new HttpUtil.HttpCallback<String>() {
        @Override public void onResult(String result) {
          try {
            parseListJson(result);
            // Only first-page responses are cached, so an offline start shows just the first page.
            if (pageIndex == 1) {
              CacheManager.getInstance().saveCache(handler, result, "news_information.txt",
                  MSG_LIST_SAVED);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            pageIndex = Math.max(1, pageIndex - 1);
            updateEmptyView();
          }
        }

        @Override public void onError(Request request, Exception e) {
          pageIndex = Math.max(1, pageIndex - 1);
          NewsInfomationFragment.this.dismissProgressDialog();
          refreshLayout.setLoading(false);
          refreshLayout.setRefreshing(false);
          ToastUtil.show("网络异常或访问出错");
          updateEmptyView();
        }
      }, new HttpUtil.RequestParam("token", ApiUrls.TOKEN),
          new HttpUtil.RequestParam("limit", "6"),//每页条数
          //当前页
          new HttpUtil.RequestParam("page", String.valueOf(pageIndex)));
    } catch (Exception e) {
      // Same rollback as the callback failures, covering an exception thrown while building or
      // sending the request.
      pageIndex = Math.max(1, pageIndex - 1);
      dismissProgressDialog();
      refreshLayout.setLoading(false);
      refreshLayout.setRefreshing(false);
      updateEmptyView();
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_information_news_fragment;
  }

  @Override protected void initAdapter() {
  }

  @Override protected void initData() {
  }

  @Override protected void initListeners() {
  }

  @Override protected void lazyLoad() {
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initViews must run first because loadData's responses write into the views it creates.
    initViews();
    loadData();
  }

  @Override public void onPause() {
    super.onPause();
    // Stops auto-scroll while hidden; onResume restarts it.
    handler.removeCallbacks(autoScrollRunnable);//remove msg
    autoScrollEnabled = false;
  }

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Header and footer rows have no item, so the null check keeps clicks on them from opening a
      // detail page.
      if ((parent.getAdapter().getItem(position)) == null) {
        return;
      }
      NewsInfomation news = (NewsInfomation) parent.getAdapter().getItem(position);
      openNewsDetail(news);
    }
  };

  @Override public void onResume() {
    super.onResume();
    // headViews holds at least three pages once banners load, so the size check keeps auto-scroll
    // off until head data has arrived.
    if (!autoScrollEnabled && headViews.size() > 1) {
      handler.postDelayed(autoScrollRunnable, 5 * 1000);
      autoScrollEnabled = true;
    }
  }

  /**
   * update empty view by list state
   *
   */
  public void updateEmptyView() {
    // The prompt appears only when on the first page and the adapter has no items, and it hides in
    // every other state.
    if (pageIndex == 1 && newsAdapter.getCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setText(getString(R.string.pull_to_refresh_tap_label));
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }
}
