/*
 * Shows a paged list of company notices from the getmsglist API and opens a tapped notice's URL in
 * WebAboutActivity. onCreate shows a shared static loading dialog and sends the first request
 * before initView builds the list, the adapter and the refresh layout that the response callback
 * then updates. loadData sends the token and currentPage; pull-to-refresh resets the page to 1 and
 * load-more raises it. Each answer either replaces the list, appends to it or reports that nothing
 * more came, and every failure path steps the page back before updateEmptyView toggles the empty
 * text.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.model.CompanyNotice;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.app.util.HttpUtil;
import com.quatenor.app.util.zxing.view.RefreshAndLoadLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyNoticeActivity extends ECSuperActivity implements View.OnClickListener {
    private static final String TAG = "CompanyNoticeActivity";

    /**
     * Static, so one dialog reference is shared by every instance; dismissLoadingDialog sets it to
     * null after dismissing, so a later call does nothing.
     */
    public static LoadingDialog loadingDialog;
    /**
     * One-based page number sent with each request; every step back uses Math.max, so it never
     * drops below 1, e.g. a failed refresh gives max(1, 0) = 1.
     */
    private int currentPage = 1;
    private ClientUser user;
    private RefreshAndLoadLayout refreshLayout;
    private BaseListAdapter<CompanyNotice> adapter;

    private ListView  listView;
    private TextView emptyView;
    /**
     * Created in showLoadingAndLoad before initView hands it to the adapter, so the adapter starts
     * with an empty list rather than null.
     */
    private List<CompanyNotice> noticeList;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The blank footer row added in initView has no data item, so a tap on it lands here
            // and is ignored.
            if (parent.getAdapter().getItem(position) == null) {
                return;
            }
            CompanyNotice notice = (CompanyNotice) parent.getAdapter().getItem(position);

            startActivity(new Intent(CompanyNoticeActivity.this, WebAboutActivity.class).putExtra("linkUrl",notice.getUrl()).putExtra("39_38fule","公司公告"));
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_statuts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog and the list must exist before initView runs; the response callback then uses
        // refreshLayout and adapter, which initView creates right after the request is sent.
        showLoadingAndLoad();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are dropped here; onError skips its toast and view updates for messages
        // containing "closed" or "Canceled".
        HttpUtil.cancelAll();
        ToastUtil.cancel();
    }


    private void loadData() {
        try {
            HttpUtil.request(ApiUrls.getBaseUrl() + "/index.php/api/news/getmsglist", new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) throws JSONException {
                    dismissLoadingDialog();
                    Log.i(TAG, "onResponse: " + response);
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // Both spinners stop before the code is checked, so refresh and load-more end
                    // on every answer that parses.
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    if (code == 200) {
                        JSONArray array = json.getJSONArray("data");
                        TypeToken<ArrayList<CompanyNotice>> token = new TypeToken<ArrayList<CompanyNotice>>() {
                        };
                        ArrayList<CompanyNotice> list = new Gson().fromJson(array.toString(), token.getType());

                        // Three cases: a non-empty page 1 replaces the list, an empty page only
                        // shows a toast and returns before updateEmptyView, and any other page is
                        // appended, e.g. ten items on page 3 are added with the toast 第3页加载完成. An
                        // empty refresh keeps the rows already shown, and an empty page keeps
                        // currentPage, so after an empty page 3 the next load-more asks for page
                        // 4.
                        if (!list.isEmpty() && currentPage == 1) {
                            adapter.setData(list);
                            ToastUtil.show("刷新完成");
                        } else if (list.isEmpty()) {
                            ToastUtil.show("没有数据了");
                            return;

                        } else {
                            adapter.addData(list);
                            ToastUtil.show("第" + currentPage + "页加载完成");
                        }
                    } else {
                        refreshLayout.setLoading(false);
                        refreshLayout.setRefreshing(false);
                        // A reply without a message key makes getString throw JSONException out of
                        // onResult.
                        String msg = json.getString("message");
                        if (TextUtils.isEmpty(msg)) {
                            msg = "查询失败";
                        }
                        ToastUtil.show(msg);
                        // For example, a rejected page 2 sets currentPage back to 1.
                        currentPage = Math.max(1, currentPage - 1);
                    }
                    updateEmptyView();
                }

                @Override
                public void onError(Request request, Exception e) {
                    // The page is stepped back even for cancelled requests, before the message is
                    // checked.
                    currentPage = Math.max(1, currentPage - 1);
                    dismissLoadingDialog();
                    if (e.getMessage() != null && (e.getMessage().contains("closed") || e.getMessage().contains("Canceled"))) {
                        return;
                    }
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    ToastUtil.show("网络异常或访问出错");
                    updateEmptyView();

                }
            }, new HttpUtil.RequestParam("token", StringUtils.getToken(this)), new HttpUtil.RequestParam("page", String.valueOf(currentPage)));
        } catch (IOException e) {
            currentPage = Math.max(1, currentPage - 1);
            dismissLoadingDialog();
            refreshLayout.setLoading(false);
            refreshLayout.setRefreshing(false);
            Log.i(TAG, "loadData: " + e.getMessage());
        }
    }

    private void initView() {
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, null, "公司公告", null, this);
        refreshLayout = (RefreshAndLoadLayout) findViewById(R.id.refresh_and_load_layout_id);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        listView = (ListView) findViewById(R.id.main_chatting_lv);

        emptyView = (TextView) findViewById(R.id.empty_conversation_tv);

        emptyView.setText("暂无公告");

        // A blank footer; taps on it reach itemClickListener with a null item.
        listView.addFooterView(new View(getApplicationContext()));
        listView.setEmptyView(emptyView);
        listView.setDrawingCacheEnabled(false);
        listView.setScrollingCacheEnabled(false);
        adapter = new BaseListAdapter<CompanyNotice>(this, noticeList, R.layout.activity_company_notice_item) {
            @Override
            public void convert(ViewHolder holder, CompanyNotice notice, ViewGroup parent, int position) {
                // Only the first row shows its top_show_id view.
                holder.getView(R.id.top_show_id).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // Null or empty titles and dates are shown as empty text.
                String title = TextUtils.isEmpty(notice.getTitle()) ? "" : notice.getTitle();
                String datetime = TextUtils.isEmpty(notice.getDatetime()) ? "" : notice.getDatetime();
                holder.setText(R.id.nickname_tv,title);
                holder.setText(R.id.last_msg_tv,datetime);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        refreshLayout.setOnLoadListener(new RefreshAndLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // A failed load takes the page back, so the next one asks for it again.
                currentPage++;
                loadData();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes a non-empty answer replace the list instead of being appended to
                // it.
                currentPage = 1;
                loadData();
            }
        });

    }

    private static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // When StringUtil.isFastClick() is true for a new touch, the down event is consumed
            // here and no view starts that gesture.
            if (StringUtil.isFastClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);

    }

    private void showLoadingAndLoad() {
        loadingDialog = new LoadingDialog(this, "正在加载，请稍等");
        loadingDialog.show();
        noticeList = new ArrayList<CompanyNotice>();
        loadData();
    }

    public void updateEmptyView() {
        // The empty text shows only on page 1 with no rows; the visibility is compared first, so
        // it is set only when it changes.
        if (currentPage == 1 && adapter.getCount() == 0) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top bar's back button hides the keyboard before closing the screen.
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
        }
    }

}
