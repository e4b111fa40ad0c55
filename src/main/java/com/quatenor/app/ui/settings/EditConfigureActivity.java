/*
 * Hosts one text-input screen whose behaviour is set by the integer search_status extra read in
 * onCreate, which picks the top-bar layout before initViews wires the shared ListView and
 * empty-text view to an adapter for that mode. Modes 1, 2, 3, 7 and 8 search local data on every
 * keystroke through onTextChanged and send row taps to onItemClick. Modes 4, 5 and 6 wait for the
 * top bar's right-hand button, query a server through HttpUtil, and fill newsAdapter or
 * goodsAdapter from the JSON reply, while mode 0 hands the text to FriendSearchApi. The
 * searchStatus field is written before initViews and every later callback branches on it, so it
 * must not change once the views are built.
 */
package com.quatenor.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.api.FriendSearchApi;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.FriendDao;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.model.NewFriend;
import com.quatenor.app.model.SearchTextEntity;
import com.quatenor.app.model.SimpleSearchTextEntity;
import com.quatenor.app.ui.ContactInfoActivity;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.ui.NewFriendInfoActivity;
import com.quatenor.app.ui.chatting.model.ChatSessionInfo;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.group.ApplyWithGroupPermissionActivity;
import com.quatenor.app.ui.group.GroupMemberDetalActivity;
import com.quatenor.app.ui.information.bean.Goods;
import com.quatenor.app.ui.information.bean.NewsInfomation;
import com.quatenor.app.util.HttpUtil;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.NetworkUtil;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher, click listener and item-click listener, so one set of callbacks
 * serves every mode and dispatches on searchStatus.
 */
public class EditConfigureActivity extends ECSuperActivity implements TextWatcher, View.OnClickListener ,AdapterView.OnItemClickListener
{
	/**
	 * 页面TITLE标识
	 */
	public static final String EXTRA_TITLE = "edit_title";
	/**
	 * 页面hint 提示
	 */
	public static final String EXTRA_HINT = "edit_hint";

	/**
	 * 搜索类型，决定搜索的内容和结果列表的展示方式
	 */
	private int searchStatus = -1;
	private ListView resultList;   //  搜索结果 listview
	private TextView  emptyView;  // 搜索为空的提示
	/**
	 * Last mode-1 result from FriendDao; onItemClick indexes it by row position, so it has to stay
	 * the list behind the adapter bound in the same onTextChanged call.
	 */
	private List<NewFriend> friends;
	/**
	 * Last mode-2 result from ContactSqlManager, indexed by row position in onItemClick just like
	 * friends.
	 */
	private List<ECContacts> contacts;
	private List<SearchTextEntity> searchTextList;
	private List<SimpleSearchTextEntity> simpleSearchList;
	private Map<String, List<SearchTextEntity>> searchCache;
	private EditText inputEdit;
	/**
	 * Whole current text of inputEdit, overwritten on every onTextChanged call.
	 */
	private String keyword;
	/**
	 * Mode-3 chat threads: created empty in initViews so chatAdapter can be built over it, then
	 * replaced by each search and read by position in onItemClick.
	 */
	private List<ChatSessionInfo> chatSessions;
	/**
	 * Static, so every instance of this activity shares one dialog reference; dismissLoadingDialog
	 * sets it back to null after dismissing it.
	 */
	public static LoadingDialog loadingDialog;
	private List<MyEcGroup> groups;
	private List<MyGroupMember> groupMembers;
	private String title;
	private String hint;
	private ClientUser currentUser;
	/**
	 * From the search_type extra, 0 by default; only the mode-0 submit path reads it, to pick the
	 * friend-search endpoint.
	 */
	private int searchType;
	private LinearLayout hideSoftLayout;
	private BaseListAdapter<NewsInfomation> newsAdapter;
	private BaseListAdapter<Goods> goodsAdapter;
	/**
	 * The news and goods lists start empty so their adapters can be built before any search runs;
	 * search results later replace the contents through setData.
	 */
	private List<NewsInfomation> newsList = new ArrayList<>();
	private List<Goods> goodsList = new ArrayList<>();


	/**
	 * Supplies the content EditText, the shared result ListView, its empty-text view and the
	 * hideSoft container that initViews looks up.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_configure;
	}
	
	/**
	 * Caps inputEdit at maxLength units as counted by measureLength, so 40 ASCII chars or 20 other
	 * chars fill it. It follows the InputFilter contract: null keeps the edit, an empty string
	 * rejects it, and a subsequence keeps only part of it.
	 */
	final InputFilter lengthFilter = new InputFilter() {
        // Limit in measureLength units, not in chars.
        private int maxLength = 20;

        @Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Measures the whole current content, including the dstart..dend span that the edit is
            // about to replace.
            float destCount = measureLength(dest);
            // Budget left for the incoming text; the replaced chars give their room back. It is
            // counted in source chars, not units. With dest "abc" (1.5 units, which Math.round
            // makes 2) and nothing replaced: keep = 20 - 2 + 0 = 18, so up to 18 chars pass.
            int keep = maxLength - Math.round(destCount) + (dend - dstart);
            
            if (keep <= 0) {
                // When dest measures exactly 19.5 units, round gives 20 and keep is 0. This branch
                // still lets the first source char through if it is ASCII (half a unit); every
                // other case is rejected with a toast.
                if (Float.compare(destCount, maxLength - 0.5f) == 0 && source.length() > 0 && StringUtil.isAscii(source.charAt(0))) {
                    return source.subSequence(0, 1);
                }
                ToastUtil.show("超过最大限制");
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // Turns keep from a count into an end index within source. Pasting "abcdef" with
                // start 0 and keep 4 gives end index 4, so "abcd" is kept.
                keep += start;
                // If the cut would leave a high surrogate without its pair, one more char is
                // dropped, and the edit is rejected when nothing is left.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    };
    

	/**
	 * Reads the title, the hint and the mode from the launching Intent, sets up the top bar for
	 * that mode, and only then builds the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = getIntent().getStringExtra(EXTRA_TITLE);
		hint = getIntent().getStringExtra(EXTRA_HINT);
		currentUser = AccountHelper.getClientUser();
		// A blank title returns before the mode is read or initViews runs, so the screen gets no
		// filter, list or listeners.
		if(!StringUtils.isNotBlank(title)){
			return;
		}
		searchType = getIntent().getIntExtra("search_type",0);
		// The default of -1 matches no branch below, so the top bar is left unset but initViews
		// still runs and binds no list.
		searchStatus = getIntent().getIntExtra("search_status", -1);
		if(searchStatus == 0){
			// Modes 0, 4, 5 and 6 get an extra right-hand text labelled with dialog_ok_button;
			// onClick treats R.id.text_right as the submit action for them.
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null,getString(R.string.dialog_ok_button),title,null,this);
		}else if(searchStatus == 1){
			// Modes 1, 2, 3, 7 and 8 use the shorter form with only the back button and the title,
			// because they search as the user types.
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, title, this);
		}else if(searchStatus == 2){
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, title, this);
		}else if(searchStatus == 3){
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, title, this);
		}else if(searchStatus == 4){
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null,getString(R.string.dialog_ok_button),title,null,this);
		}else if(searchStatus == 5){
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null,getString(R.string.dialog_ok_button),title,null,this);
		} else if (searchStatus == 6) {
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null,getString(R.string.dialog_ok_button),title,null,this);
		} else if (searchStatus == 7) {
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, title, this);
		} else if (searchStatus == 8) {
			getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, title, this);
			// Mode 8 searches members of one group, so without a group_id the activity finishes
			// before initViews.
			groupId = getIntent().getStringExtra("group_id");
			if(TextUtils.isEmpty(groupId)){
				finish();
				return;
			}
		}
		initViews();
	}

	/**
	 * 初始化 View
	 */
	private void initViews() {
		inputEdit = (EditText) findViewById(R.id.content);
		inputEdit.findFocus();
		// setFilters replaces any existing filters, which leaves lengthFilter as the only one.
		inputEdit.setFilters(new InputFilter[]{lengthFilter});
		if (StringUtils.isNotBlank(hint)) {
			inputEdit.setHint(hint);
		}
		// Only these modes listen for text changes, so every keystroke reruns a local search;
		// modes 4 to 6 search only when the button is pressed.
		if(searchStatus == 1){
			inputEdit.addTextChangedListener(this);
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			// Modes 1 and 2 bind no adapter until the first non-empty text, so the empty view
			// stays visible until then.
			resultList.setEmptyView(emptyView);
			resultList.setOnItemClickListener(this);
		}else if(searchStatus == 2){
			inputEdit.addTextChangedListener(this);
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			resultList.setEmptyView(emptyView);
			resultList.setOnItemClickListener(this);
		}else if(searchStatus == 3){
			inputEdit.addTextChangedListener(this);
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			resultList.setEmptyView(emptyView);
			resultList.setOnItemClickListener(this);
			// Must be created before bindChatAdapter, because the adapter is built over this list.
			chatSessions = new ArrayList<>();

			bindChatAdapter();
		} else if (searchStatus == 4) {
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			resultList.setEmptyView(emptyView);
			// Each news row shows the title, the description, the time, the thumbnail and the
			// "new" flag.
			newsAdapter = new BaseListAdapter<NewsInfomation>(this, newsList, R
					.layout.infomation_news_item) {
				@Override
				public void convert(ViewHolder holder, final NewsInfomation
						item, ViewGroup parent, int position) {
					holder.setText(R.id.title, item.getTitle());
					holder.setText(R.id.desc, item.getDescription());
					String timeString;
					// create_time is in seconds and Date takes milliseconds; the L suffix makes
					// the product a long, so 1000 seconds becomes 1,000,000 ms. A negative time
					// shows as blank text.
					if (item.getCreate_time() < 0) {
						timeString = "";
					} else {
						timeString = DateFormats.dateTime.format(new Date(item
								.getCreate_time() * 1000L));
					}
					holder.setText(R.id.time, timeString);
					// An empty thumb passes "" rather than the bare base URL.
					holder.setImage(R.id.img, TextUtils.isEmpty(item
							.getThumb()) ? "" : ApiUrls.imageBaseUrl() + item.getThumb());
					holder.getView(R.id.flag_new).setVisibility(item.getIsnew()
							== 1 ? View.VISIBLE : View.INVISIBLE);
				}
			};
			resultList.setAdapter(newsAdapter);
			resultList.setOnItemClickListener(new AdapterView
					.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int
						position, long itemId) {
					// Rows whose adapter item is null are ignored.
					if (parent.getAdapter().getItem(position) == null) {
						return;
					}
					NewsInfomation infomation = (NewsInfomation)parent.getAdapter().getItem(position);
					// Opens WebAboutActivity on the detail URL made by putting the item id into
					// the newsDetailUrl format. The title goes under both "39_38fule" and "desc".
					startActivity(new Intent(EditConfigureActivity.this,
							WebAboutActivity.class)
							.putExtra("linkUrl", String.format(ApiUrls.newsDetailUrl(), infomation.getId()))
							.putExtra("39_38fule", infomation.getTitle())
							.putExtra("img", ApiUrls.imageBaseUrl() + infomation.getThumb())
							.putExtra("text", infomation.getDescription())
							.putExtra("desc", infomation.getTitle()));
					Log.i(TAG, "onItemClick: " + String.format(ApiUrls.newsDetailUrl(), infomation.getId()));
				}
			});
		} else if (searchStatus == 5) {
			// Builds the same list and tap handling as mode 4; the only difference is the search
			// URL that onClick picks (manageNewsSearchUrl).
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			resultList.setEmptyView(emptyView);
			newsAdapter = new BaseListAdapter<NewsInfomation>(this, newsList, R
					.layout.infomation_news_item) {
				@Override
				public void convert(ViewHolder holder, final NewsInfomation
						item, ViewGroup parent, int position) {
					holder.setText(R.id.title, item.getTitle());
					holder.setText(R.id.desc, item.getDescription());
					String timeString;
					if (item.getCreate_time() < 0) {
						timeString = "";
					} else {
						timeString = DateFormats.dateTime.format(new Date(item
								.getCreate_time() * 1000L));
					}
					holder.setText(R.id.time, timeString);
					holder.setImage(R.id.img, TextUtils.isEmpty(item
							.getThumb()) ? "" : ApiUrls.imageBaseUrl() + item.getThumb());
					holder.getView(R.id.flag_new).setVisibility(item.getIsnew()
							== 1 ? View.VISIBLE : View.INVISIBLE);
				}
			};
			resultList.setAdapter(newsAdapter);
			resultList.setOnItemClickListener(new AdapterView
					.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int
						position, long itemId) {
					if (parent.getAdapter().getItem(position) == null) {
						return;
					}
					NewsInfomation infomation = (NewsInfomation)parent.getAdapter().getItem(position);
					startActivity(new Intent(EditConfigureActivity.this,
							WebAboutActivity.class)
							.putExtra("linkUrl", String.format(ApiUrls.newsDetailUrl(), infomation.getId()))
							.putExtra("39_38fule", infomation.getTitle())
							.putExtra("img", ApiUrls.imageBaseUrl() + infomation.getThumb())
							.putExtra("text", infomation.getDescription())
							.putExtra("desc", infomation.getTitle()));
					Log.i(TAG, "onItemClick: " + String.format(ApiUrls.newsDetailUrl(), infomation.getId()));
				}
			});
		} else if (searchStatus == 6) {
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			resultList.setEmptyView(emptyView);
			// Goods rows show only the name.
			goodsAdapter = new BaseListAdapter<Goods>(this, goodsList, R
					.layout.goods_search) {
				@Override
				public void convert(ViewHolder holder, final Goods item,
				                    ViewGroup parent, int position) {
					holder.setText(R.id.goods_name, item.getGoods_name());
				}
			};
			resultList.setAdapter(goodsAdapter);
			resultList.setOnItemClickListener(new AdapterView
					.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int
						position, long itemId) {
					if (parent.getAdapter().getItem(position) == null) {
						return;
					}
					Goods item = (Goods)parent.getAdapter().getItem(position);
					// Opens the detail URL made by putting the goods id into goodsDetailUrlFormat;
					// the name is sent as the title, "desc" and "text" extras.
					startActivity(new Intent(EditConfigureActivity.this,
							WebAboutActivity.class)
							.putExtra("linkUrl", String.format(ApiUrls.goodsDetailUrlFormat(), item.getGoods_id()))
							.putExtra("39_38fule", item.getGoods_name())
							.putExtra("desc", item.getGoods_name())
							.putExtra("text", item.getGoods_name()));
					Log.i(TAG, "onItemClick: " + String.format(ApiUrls.goodsDetailUrlFormat(), "" + item.getGoods_id()));
				}
			});
		} else if (searchStatus == 7) {
			inputEdit.addTextChangedListener(this);
			// 群组
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			resultList.setEmptyView(emptyView);
			resultList.setOnItemClickListener(this);
			// Created empty so groupAdapter has a backing list before the first search.
			groups = new ArrayList<MyEcGroup>();
			bindGroupAdapter();
		} else if (searchStatus == 8){
			inputEdit.addTextChangedListener(this);
			// 群组成员
			resultList  = (ListView) findViewById(R.id.lv_search_new_friend);
			resultList.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.tv_em);
			emptyView.setVisibility(View.VISIBLE);
			resultList.setEmptyView(emptyView);
			resultList.setOnItemClickListener(this);
			// Created empty for memberAdapter; searches then fill the adapter through setData with
			// groupId as the scope.
			groupMembers = new ArrayList<MyGroupMember>();
			bindMemberAdapter();
		}
		hideSoftLayout = (LinearLayout) findViewById(R.id.hideSoft);
		// Touching the hideSoft container hides the keyboard; returning false lets the touch carry
		// on to other handlers.
		hideSoftLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		// Shows the soft keyboard once, 500 ms after the views are built.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showSoftKeyboard();
			}
		}, 500);
	}

	/**
	 * Written only in mode 8 from the group_id extra and never empty there, because onCreate
	 * finishes the activity otherwise; member search and the member-detail launch both use it.
	 */
	private String groupId;

	BaseListAdapter<MyEcGroup> groupAdapter;
	private void bindGroupAdapter() {
		// Group rows fall back to the group id when the name is empty, and always show the id
		// beneath it.
		groupAdapter = new BaseListAdapter<MyEcGroup>(this, groups, R.layout.group_item) {
			@Override
			public void convert(ViewHolder holder, final MyEcGroup item, ViewGroup parent, final int position) {
				ImageLoader.getInstance().displayImage(item.getGroupImg(), holder.getImageView(R.id.groupitem_avatar_iv),
						ImageOptions.forResource(R.drawable.group_head));
				holder.setText(R.id.group_name,TextUtils.isEmpty(item.getName()) ? item.getGroupId() : item.getName());
				holder.getView(R.id.group_id).setVisibility(View.VISIBLE);
				holder.setText(R.id.group_id, item.getGroupId());
			}
		};
		resultList.setAdapter(groupAdapter);
	}

	BaseListAdapter<MyGroupMember> memberAdapter;
	private void bindMemberAdapter() {
		memberAdapter = new BaseListAdapter<MyGroupMember>(this, groupMembers, R.layout.group_member_item) {
			@Override
			public void convert(ViewHolder holder, final MyGroupMember item, ViewGroup parent, final int position) {
				// Marks the signed-in user's own row; getName must be non-null here, since equals
				// is called on it.
				if (item.getName().equals(AccountHelper.getCurrentUserName())) {
					holder.getView(R.id.group_member_myself).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.group_member_myself).setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(item.getHeadImg(), holder.getImageView(R.id.group_card_item_avatar_iv),
						ImageOptions.getDefaultOptions());
				// With no display name, the row shows StringUtils.toDisplayId of the member name.
				holder.setText(R.id.group_card_item_nick, TextUtils.isEmpty(item.getDisplayName()) ?
						StringUtils.toDisplayId(item.getName()) : item.getDisplayName());
				TextView text = (TextView) holder.getView(R.id.group_member_role);
				String role;
				// Role 1 and role 2 show a label on orange and green backgrounds; any other role
				// hides the label, so its group_member text is set but not shown.
				if (item.getRole() == 1) {
					text.setVisibility(View.VISIBLE);
					role = EditConfigureActivity.this.getString(R.string.group_belong);
					text.setBackgroundResource(R.drawable.btn_style_orage_selecor);
				} else if (item.getRole() == 2) {
					text.setVisibility(View.VISIBLE);
					role = EditConfigureActivity.this.getString(R.string.group_admini);
					text.setBackgroundResource(R.drawable.btn_style_green_selecor);
				} else {
					role = EditConfigureActivity.this.getString(R.string.group_member);
					text.setVisibility(View.GONE);
				}
				text.setText(role);
			}
		};
		resultList.setAdapter(memberAdapter);
	}

	/**
	 * 计算长度：半角字符算 0.5，其他字符算 1
	 */
	public static float measureLength(CharSequence src) {
        float len = 0;
        for (int i = 0; i < src.length(); ++i) {
            if (!StringUtil.isAscii(src.charAt(i))) {
                len += 1.0f;
            } else {
                len += 0.5f;
            }
        }
        return len;
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left: {
			hideSoftKeyboard();
			finish();
			break;
		}
		case R.id.text_right:
			hideSoftKeyboard();
			String desc = inputEdit.getText().toString().trim();
			if (desc.length() <= 0) {
				Toast.makeText(this,"输入不能为空",Toast.LENGTH_SHORT).show();
				return;
			}
			if (searchStatus == 0) {
				if(searchStatus == 0){
					// Picks the friend-search endpoint: searchType 0 with user status 0 uses the
					// api path when the user id starts with "38_" and the manage path otherwise.
					// Status other than 0 uses the api path, and any searchType other than 0 uses
					// the manage path.
					if(searchType == 0){
						if(currentUser.getStatus() == 0){
							if(currentUser.getUserId().startsWith("38_")){
								FriendSearchApi.search(this,desc,ApiUrls.getBaseUrl() + "/index.php/api/friends/getfriends");
							}else{
								FriendSearchApi.search(this,desc,ApiUrls.getBaseUrl() + "/index.php/manage/friends/getfriends");
							}
						}else{
							FriendSearchApi.search(this,desc,ApiUrls.getBaseUrl() + "/index.php/api/friends/getfriends");
						}
					}else{
						FriendSearchApi.search(this,desc,ApiUrls.getBaseUrl() + "/index.php/manage/friends/getfriends");
					}
				}
			} else if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				if (searchStatus == 4) {
					searchNews(ApiUrls.newsSearchUrl(), desc);
				} else if (searchStatus == 5) {
					searchNews(ApiUrls.manageNewsSearchUrl(), desc);
				} else if (searchStatus == 6) {
					searchGoods(ApiUrls.goodsSearchUrl(), desc);
				}
			}
		default:
			break;
		}
	}


	/**
	 * Shows a progress dialog, then posts token and search to target. Status 1 replaces
	 * newsAdapter's rows with the parsed "data" array. An empty array only shows a toast and
	 * leaves the earlier results in place. Any other status shows "message", or a fallback text
	 * when it is empty.
	 */
	private void searchNews(String target, String keyword) {
		showProgressDialog("正在搜索，请稍等...");
		try {
			HttpUtil.request(target, new HttpUtil.HttpCallback<String>() {
				@Override
				public void onResult(String response) throws JSONException {
					dismissProgressDialog();
					Log.i(TAG, "onResponse: " + response);
					JSONObject json = new JSONObject(response);
					if (json.getInt("status") == 1) {
						JSONArray jsonArray = json.getJSONArray("data");
						// A TypeToken keeps the generic ArrayList<NewsInfomation> type, so Gson
						// can build typed elements.
						java.lang.reflect.Type type = new TypeToken<ArrayList<NewsInfomation>>() {
						}.getType();
						ArrayList<NewsInfomation> array = new Gson().fromJson(jsonArray.toString(), type);
						if (!array.isEmpty()) {
							newsAdapter.setData(array);
						} else if (array.isEmpty()) {
							ToastUtil.show("没有数据");
						} else {
							newsAdapter.addData(array);
						}
					} else {
						String msg = json.getString("message");
						ToastUtil.show(TextUtils.isEmpty(msg) ? "查询失败" : msg);
					}
				}

				@Override
				public void onError(Request request, Exception e) {
					dismissProgressDialog();
					Log.i(TAG, "onError: " + e.getMessage());
					// Errors whose message contains "closed" or "Canceled" end without a toast; a
					// null message always toasts.
					if (e.getMessage() == null || !e.getMessage().contains("closed") && !e.getMessage().contains("Canceled")) {
						ToastUtil.show("网络异常或访问出错");
					}
				}
			}, new HttpUtil.RequestParam("token", ApiUrls.TOKEN),
					new HttpUtil.RequestParam("search", keyword));
		} catch (IOException e) {
			// If the request cannot be issued, the dialog is dismissed and the failure is only
			// logged.
			dismissProgressDialog();
			Log.i(TAG, "loadData: " + e.getMessage());
		}
	}

	/**
	 * Same flow as searchNews, but it posts salt and keywords, checks the boolean "success", reads
	 * the "goods_list" array and takes its error text from "msg".
	 */
	private void searchGoods(String target, String keyword) {
		showProgressDialog("正在搜索，请稍等...");
		try {
			HttpUtil.request(target, new HttpUtil.HttpCallback<String>() {
				@Override
				public void onResult(String response) throws JSONException {
					dismissProgressDialog();
					Log.i(TAG, "onResponse: " + response);
					JSONObject json = new JSONObject(response);
					if (json.getBoolean("success")) {
						JSONArray jsonArray = json.getJSONArray("goods_list");
						java.lang.reflect.Type type = new TypeToken<ArrayList<Goods>>() {
						}.getType();
						ArrayList<Goods> array = new Gson().fromJson(jsonArray.toString(), type);
						if (!array.isEmpty()) {
							goodsAdapter.setData(array);
						} else if (array.isEmpty()) {
							ToastUtil.show("没有数据");
						} else {
							goodsAdapter.addData(array);
						}
					} else {
						String msg = json.getString("msg");
						ToastUtil.show(TextUtils.isEmpty(msg) ? "查询失败" : msg);
					}
				}

				@Override
				public void onError(Request request, Exception e) {
					dismissProgressDialog();
					Log.i(TAG, "onError: " + e.getMessage());
					if (e.getMessage() == null || !e.getMessage().contains("closed") && !e.getMessage().contains("Canceled")) {
						ToastUtil.show("网络异常或访问出错");
					}
				}
			}, new HttpUtil.RequestParam("salt", ApiUrls.TOKEN),
					new HttpUtil.RequestParam("keywords", keyword));
		} catch (IOException e) {
			dismissProgressDialog();
			Log.i(TAG, "loadData: " + e.getMessage());
		}
	}

	public interface ConfirmListener {
		void onCancel();
		void onConfirm();
	}
	
	

	/**
	 * Empty text does nothing, so the last results stay listed after the field is cleared. Modes 1
	 * and 2 bind a fresh adapter on each change, while modes 3, 7 and 8 reuse theirs and skip the
	 * update when the query returns null.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		keyword = s.toString();
		if(keyword.length() > 0){
			if(searchStatus == 1){
				friends = FriendDao.searchFriends(keyword);
				BaseListAdapter adapter = new BaseListAdapter<NewFriend>(this, friends, R.layout.base_search_item) {
					@Override
					public void convert(ViewHolder holder,final NewFriend item, ViewGroup parent, int position) {
						holder.getView(R.id.base_search_layout);
						if(StringUtils.isNotBlank(item.getNickName())){
							holder.setText(R.id.name_tv,item.getNickName());
						}else{
							holder.setText(R.id.name_tv,item.getUserName());
						}
						String headimg = item.getHeading();
						if (TextUtils.isEmpty(headimg)  ) {
							holder.setImageResource(R.id.avatar_iv, R.drawable.icon_touxiang_persion_gray);
						} else {
							holder.setImage(R.id.avatar_iv, headimg);
						}

						if(!TextUtils.isEmpty(item.getRemark())){
							// A remark longer than 11 chars is cut to its first 11 plus "...", so
							// a 15-char remark shows 11 chars and the dots.
							String remark = item.getRemark().length() > 11 ? item.getRemark().substring(0,11) + "..." : item.getRemark();
							holder.setText(R.id.zaixian_tag,remark);
						}else{
							holder.setText(R.id.zaixian_tag,"");
						}
					}
				};
				resultList.setAdapter(adapter);
			}else if(searchStatus == 2){
				// The hasKefu extra, true by default, is passed to the contact query; onItemClick
				// reads it again to choose between opening the contact and returning it.
				boolean hasKefu = this.getIntent().getBooleanExtra("hasKefu", true);
				contacts = ContactSqlManager.searchContacts(keyword,hasKefu);
				BaseListAdapter adapter = new BaseListAdapter<ECContacts>(this, contacts, R.layout.base_search_item) {
					@Override
					public void convert(ViewHolder holder, ECContacts item, ViewGroup parent, final int position) {
						holder.getView(R.id.base_search_layout);
						// A comment or sign equal to "0" counts as absent. The name falls back
						// from comment to nickname to friendname.
						if(StringUtils.isNotBlank(item.getComment()) && (!item.getComment().equals("0")) ){
							holder.setText(R.id.name_tv,item.getComment());
						}else if(StringUtils.isNotBlank(item.getNickname())){
							holder.setText(R.id.name_tv,item.getNickname());
						}else{
							holder.setText(R.id.name_tv,item.getFriendname());
						}
						String headimg = item.getHeadimg();
						if (TextUtils.isEmpty(headimg)  ) {
							holder.setImageResource(R.id.avatar_iv, R.drawable.icon_touxiang_persion_gray);
						} else {
							holder.setImage(R.id.avatar_iv, headimg);
						}

						if(StringUtils.isNotBlank(item.getSign()) && (!item.getSign().equals("0"))){
							holder.setText(R.id.zaixian_tag,item.getSign());
						}else{
							holder.setText(R.id.zaixian_tag,"");
						}
					}
				};
				resultList.setAdapter(adapter);
			}else if(searchStatus == 3){
				chatSessions = ContactSqlManager.searchChatThreads(keyword);
				if(chatSessions != null && chatAdapter != null){
					
					chatAdapter.setData(chatSessions);
				}
			} else if (searchStatus == 7) {
				ArrayList<MyEcGroup> array = GroupDao.searchGroups(keyword);
				if (null != array && null != groupAdapter) {
					groupAdapter.setData(array);
				}
			} else if (searchStatus == 8) {
				ArrayList<MyGroupMember> array = GroupMemberSqlManager.searchMembers(keyword, groupId);
				if (null != array && null != memberAdapter) {
					memberAdapter.setData(array);
				}
			}
		}
		
	}

	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		
	}

	@Override
	public void afterTextChanged(Editable s) {

		
	}

	
	
	/**
	 * Dismisses the shared dialog and clears it only while it is showing.
	 */
	private static void dismissLoadingDialog(){
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog=null;
		}
	}

	
	
	
	BaseListAdapter<ChatSessionInfo> chatAdapter;
	private void bindChatAdapter(){
			// Chat rows take their name from comment, then nickname, then user name. An empty or
			// "0" avatar shows the grey default, and the second line shows getMessageSummary.
			chatAdapter = new BaseListAdapter<ChatSessionInfo>(this, chatSessions, R.layout.base_search_item) {
			        @Override
			        public void convert(ViewHolder holder, final ChatSessionInfo item, final ViewGroup parent,
			                final int position) {
			            holder.getView(R.id.base_search_layout);
			            if(StringUtils.isNotBlank(item.getComment())&&(!item.getComment().equals("0"))){
			            	holder.setText(R.id.name_tv,item.getComment());
			            }else if(StringUtils.isNotBlank(item.getNickname())){
			            	holder.setText(R.id.name_tv,item.getNickname());
			            }else{
			            	holder.setText(R.id.name_tv,item.getUserName());
			            }
			            String headimg = item.getAvatar();
			    		if (TextUtils.isEmpty(headimg) || headimg.equals("0")) {
			    			holder.setImageResource(R.id.avatar_iv, R.drawable.icon_touxiang_persion_gray);
			    		} else {
			    			holder.setImage(R.id.avatar_iv, headimg);
			    		}

			    		holder.setText(R.id.zaixian_tag, getMessageSummary(item).toString());

			        }
			   };
			   resultList.setAdapter(chatAdapter);
	}
	/**
	 * Voice, file, image, video and location sessions map to fixed string resources by comparing
	 * msgType with the ECMessage.Type ordinal. These type checks run first, so only the remaining
	 * sessions reach the friend-notice prefix test. Null content becomes "".
	 */
	public final CharSequence getMessageSummary(ChatSessionInfo session) {
		if (session == null) {
			return "";
		}
		if (session.getMsgType() == ECMessage.Type.VOICE.ordinal())
			return getString(R.string.app_voice);
		else if (session.getMsgType() == ECMessage.Type.FILE.ordinal())
			return getString(R.string.app_file);
		else if (session.getMsgType() == ECMessage.Type.IMAGE.ordinal())
			return getString(R.string.app_pic);
		else if (session.getMsgType() == ECMessage.Type.VIDEO.ordinal())
			return getString(R.string.app_video);
		else if (session.getMsgType() == ECMessage.Type.LOCATION.ordinal()) {
			return getString(R.string.app_location);
		}
		String content = session.getContent();
		if (content != null && content.startsWith(StringUtils.FRIEND_NOTICE_PREFIX)) {
			return "开启了好友验证，你还不是他(她)好友。请发送好友验证请求，对方验证通过后，才能聊天。";
		}
		CharSequence summary = session.getContent();
		if (TextUtils.isEmpty(summary)) {
			summary = "";
		}
		return summary;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// An ACTION_DOWN is consumed when StringUtil.isFastClick returns true, so no view in the
		// window receives that press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (StringUtil.isFastClick())
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(searchStatus == 1){
			Intent intent = new Intent(this, NewFriendInfoActivity.class);
			intent.putExtra("friend", friends.get(position));
			startActivity(intent);
		}else if(searchStatus == 2){
			ECContacts contact = contacts.get(position);
			boolean hasKefu = getIntent().getBooleanExtra("hasKefu", true);
			// With hasKefu true, the contact's details open. With hasKefu false, the chosen
			// contact goes back to the caller as Select_User with RESULT_OK and the screen closes.
			if(hasKefu == true){
				Intent intent = new Intent(this, ContactInfoActivity.class);
				intent.putExtra("contactUserName", contact.getFriendname());
				intent.putExtra("contactNickName",contact.getNickname());
				intent.putExtra("contact", contact);
				startActivity(intent);
			}else if(hasKefu == false){
				   Intent intent = new Intent();
				   intent.putExtra("Select_User", contact);
				   EditConfigureActivity.this.setResult(RESULT_OK, intent);
				   EditConfigureActivity.this.finish();
			}
		}else if(searchStatus == 3){
			ChatSessionInfo info = chatSessions.get(position);
			String nickName = null;
			if(StringUtils.isNotBlank(info.getComment())){
				nickName = info.getComment();
			}else{
				nickName = info.getNickname();
			}
			// The last argument is true unless the user name starts with "G", ignoring case.
			AccountHelper.startChat(this,info.getUserName(),nickName, !info.getUserName().toUpperCase().startsWith("G"));
		} else if (searchStatus == 7) {
			if (parent.getAdapter() != null) {
				MyEcGroup item = (MyEcGroup) parent.getAdapter().getItem(position);
				if (item != null) {
					// A joined group opens its chat with false as the last argument. Otherwise the
					// whole group object is passed, under the "group_id" key, to the
					// join-permission screen.
					if (item.isJoin()) {
						AccountHelper.startChat(this, item.getGroupId(), item.getName(), false);
					} else {
						startActivity(new Intent(this, ApplyWithGroupPermissionActivity.class).putExtra("group_id", item));
					}
				}
			}
		} else if (searchStatus == 8) {
			if (parent.getAdapter() != null) {
				MyGroupMember item = (MyGroupMember) parent.getAdapter().getItem(position);
				// A missing member or one with an empty name shows the contact_none toast instead
				// of opening details.
				if (item == null || TextUtils.isEmpty(item.getName())) {
					ToastUtil.show(R.string.contact_none);
					return;
				}
				startActivity(new Intent(this, GroupMemberDetalActivity.class).
						putExtra(GroupMemberDetalActivity.EXTRA_MEMBER_KEY, item.getName()).putExtra("group_id", groupId));
			}
		}
	}
}
