/*
 * Shows a two-pane product browser: a lazily loaded category list fetched from GoodsApi, and a
 * nested ProductListFragment that shows the goods of the selected category. Categories load once,
 * when the view exists, the fragment is visible and nothing has loaded yet. They also load on each
 * pull-to-refresh. After a successful load, row 0 is selected and the first category's goods are
 * requested. Clicking a category marks it selected and asks ProductListFragment for its goods.
 * Those come from a static per-category cache when present, and otherwise are fetched and then
 * cached. Both lists share one static SwipeRefreshLayout and enable it only while their first row
 * is visible. Tapping a goods row opens WebAboutActivity with a detail URL built from the goods
 * id.
 */
package com.quatenor.app.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.api.GoodsApi;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.ui.BaseFragment;
import com.quatenor.app.ui.LazyLoadFragment;
import com.quatenor.app.ui.information.bean.CategoryBean;
import com.quatenor.app.ui.information.bean.Goods;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.app.util.NetworkUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductShowFragment extends LazyLoadFragment {
    private final static String TAG = "Product_ShowActivity";

    private TextView emptyView;
    private ListView categoryListView;
    /**
     * Replaced as a whole by each successful load. The click handler and the row binder index into
     * whichever list is current.
     */
    private ArrayList<CategoryBean> categories = new ArrayList<>();
    private BaseListAdapter<CategoryBean> categoryAdapter;
    /**
     * Static so the static nested ProductListFragment can toggle it. Each initViews call
     * overwrites it with the newest view.
     */
    private static SwipeRefreshLayout refreshLayout;
    private ProductListFragment goodsFragment;

    /**
     * Lazy init 相关变量
     */
    private boolean isViewCreated;

    /**
     * Set as soon as any successful response arrives, even if its "success" flag is false or
     * parsing fails. After that, only pull-to-refresh reloads categories.
     */
    private boolean isDataLoaded;


    /**
     * 按分类缓存商品数据
     */
    private static ArrayList<Goods> cachedGoods = new ArrayList<>();
    /**
     * Keyed by category id. Being static, it outlives this fragment instance. Nothing here removes
     * entries, so refreshing categories does not refetch goods already cached.
     */
    private static Map<Integer,ArrayList<Goods>> goodsCache = new HashMap<>();

    private void setupCategoryList() {
        categoryAdapter = new BaseListAdapter<CategoryBean>(getActivity(), categories, R.layout.item_product_list) {
            @Override
            public void convert(ViewHolder holder, CategoryBean item, ViewGroup parent, int position) {
                View itemView = holder.getItemView();
                TextView tag = (TextView) holder.getView(R.id.tv_tag);
                TextView text = (TextView) holder.getView(R.id.product_class_name);
                // Reads from the categories field by position rather than using item, so it always
                // uses the list from the latest load.
                holder.setText(R.id.product_class_name, categories.get(position).getCategory_name());
                // The selected row shows its tag marker with the main colour on white. Other rows
                // hide the marker but keep its space (INVISIBLE), and use black on the default
                // background.
                if (position == selectedPosition) {
                    tag.setVisibility(View.VISIBLE);
                    text.setTextColor(getResources().getColor(R.color.main_color));
                    itemView.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    tag.setVisibility(View.INVISIBLE);
                    text.setTextColor(getResources().getColor(R.color.black));
                    itemView.setBackgroundColor(getResources().getColor(R.color.android_bg_color));
                }
            }
        };
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves before the id check, so a category with id 0 or less is
                // still shown as selected, but no goods load for it.
                categoryAdapter.setSelectedPosition(position);
                int categoryId = categories.get(position).getCategory_id();
                if (categoryId > 0) {
                    goodsFragment.loadGoodsByCategory(categoryId);
                }
            }
        });
        categoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only allowed while row 0 is visible, so swiping down in the
                // middle of the list scrolls it instead of refreshing.
                boolean enable = false;
                if (view.getAdapter() != null) {
                    if (firstVisibleItem != 0) {
                        enable = false;
                        refreshLayout.setEnabled(enable);
                    } else {
                        enable = true;

                        refreshLayout.setEnabled(enable);
                    }
                }
            }
        });
    }

    /**
     * Expects a JSON object with a boolean "success" and a "categoryInfo" array under "result",
     * which Gson turns into CategoryBean objects. A new GoodsApi is created for each call.
     */
    private void loadCategories() {
        GoodsApi goodsApi = new GoodsApi();
        goodsApi.loadCategories(new GoodsApi.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // The spinner and dialog are closed before parsing, so they close even if the JSON
                // turns out to be malformed.
                refreshLayout.setRefreshing(false);
                dismissProgressDialog();
                isDataLoaded = true;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        JSONArray resultArray = jsonObject.getJSONObject("result").getJSONArray("categoryInfo");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<CategoryBean>>() {
                        }.getType();
                        categories = gson.fromJson(resultArray.toString(), listType);
                        Log.i("updateProductSucceed", "onResponse: " + categories.toString());
                        // An empty category list gives null here, so no goods load starts. The
                        // same happens if goodsFragment is null or the first id is not positive.
                        CategoryBean item = categories.isEmpty() ? null : categories.get(0);
                        if (goodsFragment != null && item != null && item.getCategory_id() > 0) {
                            goodsFragment.loadGoodsByCategory(item.getCategory_id());
                        }
                        // The order matters: the data goes in first, then row 0 is highlighted,
                        // then updateEmptyView reads the adapter's new count.
                        categoryAdapter.setData(categories);
                        categoryAdapter.setSelectedPosition(0);
                        updateEmptyView();
                    }
                } catch (JSONException e) {
                    // On a parse error the raw response text is shown in a toast.
                    e.printStackTrace();
                    ToastUtil.show(json);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String message) {
                onError();
            }

            @Override
            public void onError() {
                // isDataLoaded stays false here, so the next loadDataIfNeeded call tries again.
                refreshLayout.setRefreshing(false);
                dismissProgressDialog();
                updateEmptyView();
            }
        });
    }

    /**
     * Builds the views and refresh behaviour, then adds a new ProductListFragment to the product
     * container through the activity's fragment manager, not this fragment's child manager.
     */
    private void initViews() {
        categoryListView = (ListView) findView(R.id.product_list);
        emptyView = (TextView) findView(R.id.empty_conversation_tv);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_and_load_layout_id);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW); //设置进度条颜色
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });

        goodsFragment = new ProductListFragment();
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.product_list_contant, goodsFragment).commit();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_show;
    }

    @Override
    protected void onLazyLoadInit() {

    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    protected void loadDataIfNeeded() {
        // All three conditions must hold. Offline, the empty view shows its prompt instead,
        // because the adapter still has no rows.
        if (isViewCreated && isUserVisible && !isDataLoaded) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                showProgressDialog("正在加载，请稍等");
                loadCategories();
            } else {
                updateEmptyView();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, since setupCategoryList needs categoryListView and the
        // empty-view code needs categoryAdapter.
        isViewCreated = true;
        initViews();
        setupCategoryList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateEmptyView() {
        // Needs setupCategoryList to have run, otherwise categoryAdapter is null.
        if (categoryAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.pull_to_refresh_tap_label));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the goods of one category and opens a detail page for a tapped row. It reads the
     * static goodsCache and refreshLayout of the outer class.
     */
    public static class ProductListFragment extends BaseFragment {

        private ListView listView;
        private BaseListAdapter<Goods> goodsAdapter;
        private TextView emptyView;
        private Goods selectedGoods;
        private LoadingDialog loadingDialog;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_productlist, container, false);
            listView = (ListView) view.findViewById(R.id.product_contant_list);
            listView.setOnItemClickListener(new ProductItemClickListener());
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean enable = false;
                    if (view.getAdapter() != null) {
                        if (firstVisibleItem != 0) { //firstVisibleItem == 0表示滚到最顶端了
                            enable = false;
                            refreshLayout.setEnabled(enable);
                        } else {
                            enable = true;

                            refreshLayout.setEnabled(enable);
                        }
                    }
                }
            });
            emptyView = (TextView) view.findViewById(R.id.empty_goodsList_tv);
            return view;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_productlist;
        }

        /**
         * Each call makes a new dialog and replaces the reference, so hideLoading can only dismiss
         * the latest one.
         */
        public void showLoading(String message) {
            loadingDialog = new LoadingDialog(getActivity(), message);
            loadingDialog.show();
        }

        /**
         * A new adapter is built on every call. Rows read from the captured goodsList by position,
         * and each image URL is the base URL followed by the goods' relative image path.
         */
        public void showGoods(final List<Goods> goodsList) {
            goodsAdapter = new BaseListAdapter<Goods>(getActivity(), goodsList, R.layout.item_product_contant) {
                @Override
                public void convert(ViewHolder holder, Goods item, ViewGroup parent, int position) {
                    String imgAbsUrl = ApiUrls.getBaseUrl() + goodsList.get(position).getImg_normal();
                    holder.setImage(R.id.product_img, imgAbsUrl);
                    holder.setText(R.id.product_name, goodsList.get(position).getGoods_name());
                }
            };
            listView.setAdapter(goodsAdapter);
            updateEmptyState(goodsList);

        }

        /**
         * Clearing the reference makes a second call do nothing.
         */
        public void hideLoading() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        /**
         * On a cache hit with at least one item, the goods show at once and no request is made. An
         * empty cached list counts as a miss and is fetched again. On a miss, the list keeps its
         * old adapter until the response arrives, and only a successful parse fills the cache.
         */
        public void loadGoodsByCategory(final int categoryId) {
            goodsAdapter = null;
            ArrayList<Goods> goodsList = goodsCache.get(categoryId);
            if (goodsList != null && goodsList.size() > 0) {
                showGoods(goodsList);
                return;
            }
            GoodsApi goodsApi = new GoodsApi();
            showLoading("正在加载，请稍等");
            goodsApi.loadGoods(categoryId, new GoodsApi.ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    // The dialog is closed before parsing, so it closes whatever the response
                    // holds. A false "success" flag leaves the list unchanged.
                    hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Boolean isSuccess = jsonObject.getBoolean("success");
                            if (isSuccess) {
                                JSONArray resultArray = jsonObject.getJSONObject("result").getJSONObject("goodsInfo").getJSONArray("data");
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<Goods>>() {
                                }.getType();
                                // Goods come from the "data" array under result.goodsInfo. They
                                // are shown first and then stored under this category id.
                                cachedGoods = gson.fromJson(resultArray.toString(), listType);
                                showGoods(cachedGoods);
                                goodsCache.put(categoryId,cachedGoods);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                        }
                }

                @Override
                public void onFailure(String message) {
                    onError();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
        /**
         * The detail URL fills the goods id into the format from ApiUrls. The goods name goes into
         * three extras, and the image is passed as an absolute URL.
         */
        private void openGoodsDetail(Goods goods) {
            Intent intent = new Intent(getActivity(), WebAboutActivity.class)
                    .putExtra("linkUrl", String.format(ApiUrls.goodsDetailUrlFormat(), goods.getGoods_id()))
                    .putExtra("39_38fule", goods.getGoods_name())
                    .putExtra("desc", goods.getGoods_name())
                    .putExtra("text", goods.getGoods_name())
                    .putExtra("img", ApiUrls.getBaseUrl() + goods.getImg_normal());
            startActivity(intent);
        }

        private void updateEmptyState(List<Goods> goodsList) {
            // The empty-goods view shows only when the list has no items.
            if (goodsList.size() > 0)
                emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
        }

        class ProductItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the row's Goods from the list's adapter and keeps it in selectedGoods
                // before opening its detail page.
                selectedGoods = (Goods) parent.getAdapter().getItem(position);
                openGoodsDetail(selectedGoods);
            }
        }
    }
}
