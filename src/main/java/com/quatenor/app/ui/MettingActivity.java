/*
 * Shows a vertical list of Metting items and opens a web page for the item tapped. onCreate runs
 * initViews, initAdapter and loadMettings in that order, because the adapter is attached to the
 * RecyclerView and the loader is handed the adapter. The adapter is built on mettingList, and the
 * click handler reads that same list by adapter position. If loading fails, the list is hidden and
 * the empty-text view is shown in its place.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.adapter.RecyclerAdapter;
import com.quatenor.app.adapter.ViewHolder;
import com.quatenor.app.api.MettingLoader;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.callback.OnItemClickListener;
import com.quatenor.app.callback.OnLoadFailedListener;
import com.quatenor.app.model.Metting;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.app.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MettingActivity extends ECSuperActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; onItemClick reads items from it by position, so adapter
     * positions and list indexes must stay in step.
     */
    private List<Metting> mettingList;
    private RecyclerAdapter adapter;
    private TextView emptyView;

    private void initAdapter(){
        mettingList = new ArrayList<>();
        // bindItem fills one row from a Metting; every row gets the same fixed drawable, not an
        // image taken from the item.
        adapter = new RecyclerAdapter<Metting>(this, R.layout.item_metting, mettingList) {
            @Override
            public void bindItem(ViewHolder holder, Metting metting) {

                holder.setText(R.id.tv_metting_name,metting.getHuiyi_name());
                holder.setText(R.id.tv_time,metting.getStart_time());
                holder.setText(R.id.tv_jiangshi,metting.getJiangshi());
                holder.setText(R.id.tv_address,metting.getArea());
                holder.setImageResource(R.id.iv_metting_content,R.drawable.android_img);
            }


        };
        // recyclerView must already exist here, which is why initViews runs before this method.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(int position) {
            }

            @Override
            public void onItemClick(int position) {
                Log.i(TAG, "OnClickListener: " + mettingList.get(position).getApp_id());
                // The token, the client user's scheme name and the app id are formatted into the
                // detail URL template in that order, so its three placeholders must follow that
                // order; e.g. app id 42 is passed as the string "42".
                String token = StringUtils.getToken(MettingActivity.this);
                String uid = AccountHelper.getClientUser().getScheme_name();
                int appId = mettingList.get(position).getApp_id();
                String url = String.format(ApiUrls.mettingDetailUrl(), token, uid, String.valueOf(appId));
                Intent intent = new Intent(MettingActivity.this, WebAboutActivity.class);
                // WebAboutActivity receives the finished URL under the linkUrl extra.
                intent.putExtra("linkUrl", url);
                startActivity(intent);
            }
        });
    }

    private void loadMettings(){
        MettingLoader loader = new MettingLoader();
        try {
            // The loader gets the adapter and this activity; the failure callback only swaps
            // visibility and leaves the adapter as it was.
            loader.load(adapter, this, new OnLoadFailedListener() {
                @Override
                public void onLoadFailed() {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // An exception thrown by load itself is printed and swallowed, and the empty view is
            // not shown in that case.
            e.printStackTrace();
        }
    }

    private  void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.metting_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);//设置排布为线性
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置方向
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);//添加分割线
        // 设置Item增加、移除动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // emptyView is made visible only by the failure callback in loadMettings.
        emptyView = (TextView) findViewById(R.id.tv_em);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While StringUtil.isFastClick() reports true, a new press is consumed here and never
        // reaches the list or the buttons.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && StringUtil.isFastClick()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_metting;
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
        // This activity is passed as the top bar's click listener; onClick handles only btn_left,
        // which hides the keyboard and closes the screen.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, "会议列表", this);

        // Order matters: initAdapter needs recyclerView, and loadMettings needs adapter, which
        // would otherwise still be null.
        initViews();
        initAdapter();
        loadMettings();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancel();

    }
}
