/*
 * Shows the signed-in account's profile screen (avatar, nickname, id, level, grade, points, scheme
 * and team) above a list of extra service entries that open web pages. On activity creation, on
 * the first visible lazy load and on pull-to-refresh, it posts for profile data and the service
 * list when the network is up. Otherwise it reads the service list cached on disk through
 * CacheManager, whose results come back through the handler. Profile replies are merged into the
 * account's ClientUser, written to PreferenceStore and UserDataStore, used to update push
 * registration, and then drawn by refreshUserInfo. The fields user and token are set by
 * fetchUserInfo and read later by the click handlers and the service filter.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.adapter.BaseListAdapter;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.DateFormats;
import com.quatenor.app.common.utils.DensityUtil;
import com.quatenor.app.common.utils.FileUtils;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.model.ExtraSetvices;
import com.quatenor.app.ui.account.LoginActivity;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.app.util.CacheManager;
import com.quatenor.app.util.HttpUtil;
import com.quatenor.app.util.ImageOptions;
import com.quatenor.app.util.LevelUtils;
import com.quatenor.app.util.NetworkUtil;
import com.quatenor.app.util.UserDataStore;
import com.quatenor.app.util.UserUpdater;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BaseFragment2's hooks, but only getLayoutId and lazyLoad carry logic. The three
 * clickable views set up in initViews are routed to onClick.
 */
public class UserInfoFragment extends BaseFragment2 implements View.OnClickListener {

    private static final String TAG = "UserInfoFragement";
    private ImageView headImg, headImgBg;

    private ImageView qrCodeBg;
    private TextView levelView;
    private TextView manageView;
    private TextView integralView;
    private TextView schemeView;
    private TextView teamView;
    private TextView nicknameView;
    private TextView usernameView;
    private LinearLayout show38Container;
    private LinearLayout integralContainer;
    private RelativeLayout schemeContainer;
    private RelativeLayout teamContainer;

    private RelativeLayout infoLayout;

    private ImageView manageIcon;
    private ImageView lvImage;
    /**
     * The adapter is built on this list in initViews, and the handler replaces it with the cached
     * list. loadExtraServices hands the adapter a fresh list without updating this field.
     */
    private ArrayList<ExtraSetvices> services;
    private ListView extraServicesList;
    private BaseListAdapter<ExtraSetvices> adapter;
    /**
     * Session token read in fetchUserInfo. It is sent as the token parameter of the service list
     * request and appended to 会议 links.
     */
    private String token;
    /**
     * Account user as last read in fetchUserInfo or refreshUserInfo, and null until then. The
     * service filter, the 会议 link and the avatar click all read it.
     */
    private ClientUser user;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * dataLoaded turns true once a profile reply with code 200 or 201 arrives; after that lazyLoad
     * does nothing. viewCreated turns true after initViews, so lazyLoad never touches views that
     * do not exist yet.
     */
    private boolean dataLoaded;
    private boolean viewCreated;
    private ScrollView scrollView;

    /**
     * Reply codes for the handler: each CacheManager call passes the code its result should come
     * back under, MSG_SAVE_DONE for saveList and MSG_LOAD_CACHE for readList.
     */
    public final int MSG_SAVE_DONE = 0x100;
    public final int MSG_LOAD_CACHE = 0x200;

    // Receives the results of writing and reading the cached extra service list
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler(Callback) constructor binds to the Looper of the thread that creates the
        // fragment, so these cases run on that thread. Returning false lets the Handler's own
        // handleMessage run as well.
        @SuppressWarnings("unchecked")
		@Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_LOAD_CACHE:
                    Serializable serializable = (Serializable) message.obj;
                    // A null or non-list payload leaves the current rows on screen. The element
                    // type cannot be checked at run time, hence the unchecked cast.
                    if (serializable != null && serializable instanceof ArrayList<?>) {
                    	services = (ArrayList<ExtraSetvices>) serializable;
                        adapter.setData(services);
                    }
                    break;

                case MSG_SAVE_DONE:
                    // The save outcome arrives as a boxed Boolean in obj and is unboxed here.
                    boolean saveResult = (boolean) message.obj;

                    break;

                default:
                    break;

            }
            return false;
        }
    });

    @Override
    protected void initAdapter() {

    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragement_user_info;
    }

    @Override
    protected void initListeners() {

    }


    @Override
    protected void initData() {

    }

    /**
     * Shows the image in headImg, with the gray person icon while loading and on failure and
     * corners rounded with radius 10. The listener stores the disk-cached copy's path once loading
     * completes.
     */
    private void loadAvatar(String headImgUrl) {

        DisplayImageOptions.Builder builder = StringUtil.imageOptionsBuilder();
        builder.showImageOnFail(R.drawable.icon_touxiang_persion_gray)
                .showImageOnLoading(R.drawable.icon_touxiang_persion_gray)
                .displayer(new RoundedBitmapDisplayer(10));
        ImageLoader.getInstance().displayImage(headImgUrl, headImg, builder.build(), createImageLoadingListener());

    }

    /**
     * Opens WebAboutActivity on linkUrl. The item's name goes under both the 39_38fule and desc
     * extras, and the zoom and share flags are passed as given.
     */
    private void openWebPage(String linkUrl, ExtraSetvices service, Boolean isZoom, Boolean isShare) {
        startActivity(new Intent(getActivity(), WebAboutActivity.class)
                .putExtra("linkUrl", linkUrl)
                .putExtra("39_38fule", service.getName())
                .putExtra("desc", service.getName())
                .putExtra("IsZoom", isZoom)
                .putExtra("IsShare", isShare));
    }

    @Override
    protected void lazyLoad() {
        // Returns until initViews has run and the fragment is shown to the user; both flags must
        // be set.
        if (!viewCreated || !userVisible) {
            return;
        }

        // A profile that has already loaded is not fetched again here, though pull-to-refresh
        // still reloads it.
        if (dataLoaded) {
            return;
        }

        // Without a signed-in account, the login screen opens every time this runs, because
        // dataLoaded stays false.
        if (!AccountHelper.isLoggedIn()) {
            Log.e(TAG, "lazyLoad: "+getActivity() );
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // Offline, only the service list can be restored, from the file saved by the last list
            // load that succeeded.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                fetchUserInfo();
                loadExtraServices();
            } else {
                CacheManager.getInstance().readList(handler, "extra_service.txt", MSG_LOAD_CACHE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are built before viewCreated is set, so lazyLoad calls that arrive earlier return
        // without touching them.
        super.onActivityCreated(savedInstanceState);
        initViews();
        viewCreated = true;
        // Here a signed-out state only skips loading; opening the login screen is left to
        // lazyLoad. Loading here does not wait for visibility, so lazyLoad may fetch again if no
        // reply has set dataLoaded yet.
        if (!AccountHelper.isLoggedIn()) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            fetchUserInfo();
            loadExtraServices();
        } else {
            CacheManager.getInstance().readList(handler, "extra_service.txt", MSG_LOAD_CACHE);
        }


    }

    private void initViews() {
        scrollView = (ScrollView) findView(R.id.scrollview_id);
        // The refresh gesture is enabled only while the scroll view is at its top. A downward drag
        // inside scrolled content therefore scrolls up instead of starting a refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                refreshLayout.setEnabled(scrollView.getScrollY() == 0);
            }
        });
        infoLayout = (RelativeLayout) findView(R.id.info_layout);
        infoLayout.setOnClickListener(this);
        nicknameView = (TextView) findView(R.id.tv_nickname);
        usernameView = (TextView) findView(R.id.tv_username);
        headImg = (ImageView) findView(R.id.head_img);
        headImgBg = (ImageView) findView(R.id.head_img_bg);
        headImgBg.setOnClickListener(this);
        levelView = (TextView) findView(R.id.level_tv);
        lvImage = (ImageView) findView(R.id.lv);
        manageView = (TextView) findView(R.id.manage_tv);
        manageIcon = (ImageView) findView(R.id.manage);
        integralView = (TextView) findView(R.id.tv_integral);
        schemeView = (TextView) findView(R.id.tv_scheme);
        teamView = (TextView) findView(R.id.tv_team);
        show38Container = (LinearLayout) findView(R.id.is_show_38);
        integralContainer = (LinearLayout) findView(R.id.is_show_integral);
        schemeContainer = (RelativeLayout) findView(R.id.is_show_scheme);
        teamContainer = (RelativeLayout) findView(R.id.is_show_team);
        qrCodeBg = (ImageView) findView(R.id.create_erweima_ig_bg);
        qrCodeBg.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_and_load_layout_id);

        refreshLayout.setColorSchemeColors(
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // A refresh reloads both sources, but only loadExtraServices clears the spinner, whether
        // it succeeds or fails. Offline, the spinner is cleared at once because no request will
        // clear it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    loadExtraServices();
                    fetchUserInfo();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        extraServicesList = (ListView) findView(R.id.extra_services_gvID);
        emptyView = (TextView) findView(R.id.empty_conversation_tv);
        // The empty view starts without text, so nothing shows behind the list while the first
        // load runs. updateEmptyView gives it the pull-to-refresh label after a failure.
        emptyView.setText("");

        extraServicesList.setEmptyView(emptyView);

        services = new ArrayList<>();
        adapter = new BaseListAdapter<ExtraSetvices>(getActivity(), services, R.layout.extra_setvices_gv_item) {

            @Override
            public void convert(ViewHolder holder, ExtraSetvices item, ViewGroup parent, int position) {
                holder.setText(R.id.title, item.getName());
                holder.setImage(R.id.icon, item.getImg());
            }
        };

        extraServicesList.setAdapter(adapter);

        extraServicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, so it matches the tapped row even after
                // setData has swapped in a new list. A value of 2 in is_share or type turns that
                // flag on; any other value leaves it off.
                final ExtraSetvices item = (ExtraSetvices) parent.getAdapter().getItem(position);
                String name = item.getName().trim();
                Boolean isShare = item.getIs_share() == 2;
                Boolean isTokenNeed = item.getType() == 2;
                String url = item.getUrl();
                Boolean isZoom = false;

                // Names are compared after trimming, and only these five names change the link or
                // the flags. Any other name opens its url as given, without zoom.
                if (name.equals("知道")) {
                    isZoom = true;
                } else if (name.equals("志愿者")) {
                    isZoom = true;
                } else if (name.equals("活动")) {
                    // With type 2, query parameters are appended after an ampersand. For account
                    // 38_abc and a url ending in ?id=1, the link ends with ?id=1&username=<display
                    // id>&salt=<SALT>&type=38; any other prefix gives type=39.
                    if (isTokenNeed) {
                        String queryFormat = "&username=%s&salt=%s&type=%s";
                        String username = StringUtils.toDisplayId(AccountHelper.getCurrentUserName());
                        String salt = ApiUrls.SALT;
                        String type = AccountHelper.getCurrentUserName().startsWith("38_") ? "38" : "39";
                        url = item.getUrl() + String.format(queryFormat, username, salt, type);
                    }
                } else if (name.equals("会议")) {
                    // The key hashes a fixed prefix joined to the hash of ApiUrls.SALT, so it is
                    // the same for every user.
                    String key = StringUtil.hash("KEY_PREFIX_PLACEHOLDER" + StringUtil.hash(ApiUrls.SALT));

                    // Segments are appended in a fixed order: token and key only when is_token or
                    // is_key is 2, grade always, and scheme only for 38_ accounts. With is_token
                    // 2, is_key 1 and grade 2, a url of /meet becomes /meet/token/<token>/grade/2.
                    StringBuilder builder = new StringBuilder(url);

                    if (item.getIs_token() == 2) {
                        builder.append(String.format("/token/%s", token));
                    }

                    if (item.getIs_key() == 2) {
                        builder.append(String.format("/key/%s", key));
                    }

                    builder.append(String.format("/grade/%s", user.getGrade()));

                    if (user.getUserId().startsWith("38_")) {
                    	Log.e(TAG, "onItemClick: "+user.getScheme_name() );
                        // The trimmed scheme name is Base64 encoded with the URL-safe alphabet and
                        // no line breaks, so it fits in one path segment. getBytes uses the
                        // platform default charset.
                        builder.append(String.format("/scheme/%s", Base64.encodeToString(user.getScheme_name().trim().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE)));
                    }

                    url = builder.toString();

                }else if (name.equals("商城")){
                	isShare = false;
                	// The mall always opens the same page under the base URL with sharing off,
                	// whatever the item's url holds.
                	url=ApiUrls.getBaseUrl() + "/ec_app_proscenium/#/tab/home";
                	// This local user hides the field; with no account the tap does nothing.
                	ClientUser user = AccountHelper.getClientUser();
                	if (user==null) {
						return;
					}
                	// With no stored web login, a login is attempted first, and the page opens
                	// after a toast on success or failure alike; a cancel opens nothing. The early
                	// return keeps the page from also opening below.
                	if (TextUtils.isEmpty(user.getWebLoginJson())) {
                		final Boolean finalIsZoom = isZoom;
                        final Boolean finalIsShare = isShare;
                    	UserUpdater.webLogin(getActivity(), new UserUpdater.UpdateCallback() {
							@Override
							public void onSuccess() {
								ToastUtil.show("登陆成功");
								openWebPage(ApiUrls.getBaseUrl() + "/ec_app_proscenium/#/tab/home", item, finalIsZoom, finalIsShare);
							}
							@Override
							public void onFailure() {
								ToastUtil.show("登陆失败");
								openWebPage(ApiUrls.getBaseUrl() + "/ec_app_proscenium/#/tab/home", item, finalIsZoom, finalIsShare);
							}
							@Override
							public void onCancel() {}
							@Override
							public void onResult(String result) {}
						});
                    	return;
					}
				}

                Log.e(TAG, "onItemClick: " + name);
                // Final copies let the flags be captured, matching the mall branch; by now the url
                // has been settled by the branches above.
                final Boolean finalIsZoom = isZoom;
                final Boolean finalIsShare = isShare;
                openWebPage(url, item, finalIsZoom, finalIsShare);
            }
        });
    }

    /**
     * Returns quietly when there is no account. Otherwise the stored copy of this user in
     * UserDataStore, keyed by user id, is laid over the account's fields before the request. The
     * count sent is then the version last stored, and the avatar may be a local file path.
     */
    private void fetchUserInfo() {
        user = AccountHelper.getClientUser();

        if (user == null) {
            return;
        }

        // token is set here, before the asynchronous post, and later requests and 会议 links use
        // this value.
        token = StringUtils.getToken(getActivity());

        String userStr = (String) UserDataStore.get(ECApplication.getInstance(), user.getUserId(), "");

        if (!TextUtils.isEmpty(userStr)) {
            ClientUser cacheUser = new ClientUser("").from(userStr);
            user.setpVersion(cacheUser.getpVersion());
            user.setHeadimg(cacheUser.getHeadimg());
            user.setSignature(cacheUser.getSignature());
            user.setGender(cacheUser.getGender());
            user.setThumbimg(cacheUser.getThumbimg());
            user.setLv(cacheUser.getLv());
            user.setUserName(cacheUser.getUserName());
            user.setStatus(cacheUser.getStatus());
            user.setAddress(cacheUser.getAddress());
            user.setGrade(cacheUser.getGrade());
            user.setPoints(cacheUser.getPoints());
            user.setScheme_name(cacheUser.getScheme_name());
            user.setTeam_name(cacheUser.getTeam_name());
        }
        String url;

        // Accounts whose id starts with 38_ use the api endpoint; all others use the manage
        // endpoint.
        if (user.getUserId().startsWith("38_")) {
            url = ApiUrls.getBaseUrl() + "/index.php/api/user/index";
        } else {
            url = ApiUrls.getBaseUrl() + "/index.php/manage/user/index";
        }

        // count sends the stored profile version, which parseUserInfo compares with data.count in
        // the reply.
        OkHttpUtils.post()
                .url(url)
                .addParams("token", token)
                .addParams("count", String.valueOf(user.getpVersion()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        parseUserInfo(response);
                    }

                    // Only codes 200 and 201 update the profile; 400 and any other code show a
                    // toast. Malformed JSON or a missing required key ends parsing with nothing
                    // persisted, because getString and getInt throw JSONException.
                    public void parseUserInfo(String responseStr) {
                        try {
                            JSONObject object = new JSONObject(responseStr);
                            int code = object.getInt("code");

                            if (code == 200 || code == 201) {
                                // dataLoaded is set before the body is read, so even a failed
                                // parse below keeps lazyLoad from fetching again.
                                dataLoaded = true;
                                JSONObject data = object.getJSONObject("data");
                                user = AccountHelper.getClientUser();

                                if (user == null) return;

                                // The full and thumbnail image both take the same headimg value.
                                // refreshUserInfo falls back to the thumbnail when headimg is a
                                // path whose file no longer exists.
                                user.setHeadimg(data.getString("headimg") == null ? "" : data.getString("headimg"));
                                user.setThumbimg(data.getString("headimg") == null ? "" : data.getString("headimg"));
                                user.setSignature(ContactSqlManager.blankIfNullOrZero(data.getString("sign")));
                                // lv and grade are optional, with defaults 0 and 1. Negative
                                // points are stored as 0, so -5 becomes 0.
                                user.setLv(data.has("lv") ? data.getInt("lv") : 0);
                                user.setUserName(data.getString("nickname") == null ? "" : data.getString("nickname"));
                                user.setGender(data.getString("gender") == null ? "3" : data.getString("gender"));
                                user.setStatus(data.getInt("status"));
                                user.setBirth(data.getString("birthday") == null ? System.currentTimeMillis() : DateFormats.parseDate(data.getString("birthday")));
                                user.setPoints(data.getInt("points") < 0 ? 0 : data.getInt("points"));
                                user.setAddress(ContactSqlManager.blankIfNullOrZero(data.getString("address")));
                                user.setGrade(data.has("grade") ? data.getInt("grade") : 1);
                                user.setScheme_name(data.getString("scheme_name"));
                                user.setTeam_name(data.getString("team_name"));
                                int version = data.getString("count") == null ? 1 : data.getInt("count");
                                // Read after the fields above are set, this is the profile as last
                                // persisted. It decides the avatar and the push updates below.
                                String cachedUserStr = (String) UserDataStore.get(ECApplication.getInstance(), user.getUserId(), "");
                                // Push registration runs while the preference flag is still false,
                                // sending the push client id, the OS release and the device model.
                                if (!PreferenceStore.getPreferences().getBoolean(PreferenceKey.SETTINGS_GET_TUI_REGISTER.getKey(), false)) {
                                    UserUpdater.registerPush(PushManager.getInstance().getClientid(ECApplication.getInstance()),
                                            Build.VERSION.RELEASE, Build.MODEL);
                                }


                                if (!TextUtils.isEmpty(cachedUserStr)) {

                                    ClientUser cacheUser = new ClientUser("").from(cachedUserStr);

                                    // When the stored version equals the version in the reply, the
                                    // stored avatar value replaces the URL just read. That value
                                    // may be a local cache path, so the image is not downloaded
                                    // again.
                                    if (cacheUser.getpVersion() == version) {
                                        user.setHeadimg(cacheUser.getHeadimg());
                                    }

                                    // A stored profile with a negative lv or a grade of 0 or less
                                    // skips push updates, and the force flag is then left as it
                                    // is.
                                    if (cacheUser.getLv() < 0 || cacheUser.getGrade() <= 0) {

                                    } else {
                                        String clientid = PushManager.getInstance().getClientid(ECApplication.getInstance());
                                        // The level sent is lv for grade 1 and the grade itself
                                        // otherwise: lv 5 at grade 1 sends 5, and grade 3 sends 3.
                                        String lv = user.getGrade() == 1 ? String.valueOf(user.getLv()) : String.valueOf(user.getGrade());

                                        // Sent only when forced or when lv or grade differs from
                                        // the stored profile, and only with a non-empty client id.
                                        // Type is 0 for 38_ accounts and 1 otherwise, but grade 3
                                        // always gives 1.
                                        if (AccountHelper.forcePushUpdate || user.getLv() != cacheUser.getLv() || user.getGrade() != cacheUser.getGrade()) {
                                            if (!TextUtils.isEmpty(clientid)) {
                                                String type = "";

                                                if (user.getUserId().startsWith("38_")) {
                                                    type = "0";
                                                } else {
                                                    type = "1";
                                                }

                                                if (user.getGrade() == 3) {
                                                    type = "1";
                                                }

                                                UserUpdater.updatePush(
                                                        clientid, user.getUserId(), lv, type);
                                            }
                                        }


                                        // The force flag is cleared after the comparison even when
                                        // nothing was sent, for example when the client id is
                                        // empty.
                                        AccountHelper.forcePushUpdate = false;

                                    }
                                } else {
                                    // With no stored profile, the push record is always updated
                                    // when a client id exists, using the same level and type
                                    // rules.
                                    String clientid = PushManager.getInstance().getClientid(ECApplication.getInstance());

                                    String lv = user.getGrade() == 1 ? String.valueOf(user.getLv()) : String.valueOf(user.getGrade());

                                    if (!TextUtils.isEmpty(clientid)) {
                                        String type;

                                        if (user.getUserId().startsWith("38_")) {
                                            type = "0";
                                        } else {
                                            type = "1";
                                        }

                                        if (user.getGrade() == 3) {
                                            type = "1";
                                        }

                                        UserUpdater.updatePush(
                                                clientid, user.getUserId(), lv, type);
                                    }

                                }

                                // The reply's version is recorded only now, after the comparison,
                                // so the next fetch sends it as count.
                                user.setpVersion(version);


                                // The same string goes to both stores. It is the form that
                                // fetchUserInfo parses back with ClientUser.from on the next load.
                                try {
                                    PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO,
                                            user.toString(), true);
                                    UserDataStore.put(ECApplication.getInstance(), user.getUserId(), user.toString());
                                } catch (InvalidClassException e) {
                                    e.printStackTrace();
                                }


                                refreshUserInfo();

                            } else if (code == 400) {
                                Toast.makeText(ECApplication.getInstance(), "获取信息失败或者上传参数错误", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ECApplication.getInstance(), "未知错误，获取个人信息失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Draws the profile from the account's current user without a network call, so onResume and
     * parseUserInfo can both use it; with no account the views stay untouched. It also normalizes
     * fields in memory: an empty gender becomes 2, negative points become 0, and for 38_ accounts
     * a negative lv becomes 0 and a grade below 1 becomes 1.
     */
    private void refreshUserInfo() {

        user = AccountHelper.getClientUser();

        if (user == null) return;

        user.setGender(TextUtils.isEmpty(user.getGender()) ? "2" : user.getGender());
        // The display id is shown under the name, and it also stands in for the name when the
        // nickname is empty.
        usernameView.setText(StringUtils.toDisplayId(user.getUserId()));
        nicknameView.setText(TextUtils.isEmpty(user.getUserName()) ? StringUtils.toDisplayId(user.getUserId()) : user.getUserName());

        // A value not starting with http is taken as a local path and shown from file when that
        // file exists; otherwise the thumbnail is loaded. An http value is loaded directly, and an
        // empty value shows the gray default.
        if (!TextUtils.isEmpty(user.getHeadimg())) {
            if (!user.getHeadimg().startsWith("http")) {
                if (FileUtils.fileExists(user.getHeadimg())) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(user.getHeadimg()), headImg, ImageOptions.getDefaultOptions());
                } else {
                    loadAvatar(user.getThumbimg());
                }
            } else {
                loadAvatar(user.getHeadimg());
            }
        } else {
            headImg.setImageResource(R.drawable.icon_touxiang_persion_gray);
        }

        if (user.getPoints() < 0) user.setPoints(0);


        // Accounts without the 38_ prefix show only the grade. The level, points, scheme and team
        // views are hidden, and the nickname gets 12dp of top padding.
        if (!user.getUserId().startsWith("38_")) {
            nicknameView.setPadding(0, DensityUtil.dip2px(ECApplication.getInstance(), 12), 0, 0);
            schemeContainer.setVisibility(View.GONE);
            show38Container.setVisibility(View.GONE);
            integralContainer.setVisibility(View.GONE);
            teamContainer.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
            lvImage.setVisibility(View.GONE);
            LevelUtils.showGrade(user.getGrade(), manageView);
        } else {
            if (user.getLv() < 0) {
                user.setLv(0);
            }

            LevelUtils.showLevel(user.getLv(), levelView);

            if (user.getGrade() < 1) {
                user.setGrade(1);
            }

            // For 38_ accounts, only grade 3 shows the manage label and icon.
            if (user.getGrade() == 3) {
                LevelUtils.showGrade(user.getGrade(), manageView);
            } else {
                manageView.setVisibility(View.GONE);
                manageIcon.setVisibility(View.GONE);
            }

            if (user.getPoints() < 0) {
                user.setPoints(0);
            }

            integralView.setText(user.getPoints() + "分");

            // A scheme or team of null or the string 0 counts as none, and the view keeps whatever
            // text it had.
            if (user.getScheme_name() != null && !user.getScheme_name().equals("0")) {
                schemeView.setText(user.getScheme_name());
            }

            if (user.getTeam_name() != null && !user.getTeam_name().equals("0")) {
                teamView.setText(user.getTeam_name());
            }

        }


    }

    @Nullable
    private ImageLoadingListener createImageLoadingListener() {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.i("UserInfoFragement", "onLoadingStarted: " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.i("UserInfoFragement", "onLoadingFailed: " + failReason.toString());
            }

			@Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The file the image loader cached for this URI becomes the avatar value. The user
                // is then set on the account and written to both stores, so later draws load the
                // avatar from disk through refreshUserInfo's file branch.
                File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                user.setHeadimg(file.getPath());
                AccountHelper.setClientUser(user);

                try {
                    PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO,
                            user.toString(), true);
                    UserDataStore.put(ECApplication.getInstance(), user.getUserId(), user.toString());
                } catch (InvalidClassException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.i("UserInfoFragement", "onLoadingCancelled: " + imageUri);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_layout:
                startActivity(new Intent(getActivity(), ModifiUserInfoActivity.class));
                break;
            case R.id.head_img_bg:
                // The viewer receives the current avatar value, which is either a URL or a local
                // cache path.
                startActivity(new Intent(getActivity(), ImageShowerActivity.class).putExtra("image", user.getHeadimg()));
                break;
            case R.id.create_erweima_ig_bg:
                startActivity(new Intent(getActivity(), QRCodeActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from local state on every resume, such as after returning from
        // ModifiUserInfoActivity. initViews has already run, because onActivityCreated precedes
        // onResume.
        refreshUserInfo();
    }

    /**
     * Sends the token field. onRefresh calls this before fetchUserInfo, so there the token is the
     * one from the previous fetch. The grade filter reads user, so fetchUserInfo must have set it.
     */
    public void loadExtraServices() {
        try {
            HttpUtil.request(ApiUrls.getBaseUrl() + "/index.php/api/column/columnlist", new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) {
                    Log.e(TAG, "onResponse: " + response);
                    refreshLayout.setRefreshing(false);

                    try {
                        JSONObject object = new JSONObject(response);

                        // A reply code other than 200 leaves both the list and the cache
                        // unchanged.
                        if (object.getInt("code") != 200) {
                            return;
                        }

                        JSONArray jsonArray = object.getJSONArray("data");

                        TypeToken<ArrayList<ExtraSetvices>> token = new TypeToken<ArrayList<ExtraSetvices>>() {
                        };
                        Gson gson = new Gson();
                        ArrayList<ExtraSetvices> loadedServices = gson.fromJson(jsonArray.toString(), token.getType());

                        // Items whose is_grade is 0 are kept for everyone; others are kept when
                        // the user's grade appears in the string as a substring. With grade 2,
                        // is_grade 23 keeps the item and 3 removes it. A removal shifts the next
                        // item into index i, so i steps back to check it.
                        if (loadedServices != null && !loadedServices.isEmpty()) {
                            for (int i = 0; i < loadedServices.size(); i++) {
                                ExtraSetvices item = loadedServices.get(i);
                                String itemGrade = item.getIs_grade();
                                if (itemGrade.equals("0")) {
                                    continue;
                                }
                                if (itemGrade.contains(String.valueOf(user.getGrade()))) {
                                    continue;
                                }
                                loadedServices.remove(item);
                                i--;
                            }
                        }

                        // The filtered list is saved for offline use before it is shown; an empty
                        // result is saved and shown as well.
                        CacheManager.getInstance().saveList(handler, loadedServices, "extra_service.txt", MSG_SAVE_DONE);
                        adapter.setData(loadedServices);

                    } catch (JSONException e) {
                        // A body that is not the expected JSON keeps the old rows and shows the
                        // empty label if there are none.
                        e.printStackTrace();
                        updateEmptyView();
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    // On a failed request the cached list is read. updateEmptyView runs at once,
                    // before the cached rows arrive through the handler, so it reflects the rows
                    // already shown.
                    CacheManager.getInstance().readList(handler, "extra_service.txt", MSG_LOAD_CACHE);
                    refreshLayout.setRefreshing(false);
                    ToastUtil.show("网络异常或访问出错");
                    updateEmptyView();
                }
            }, new HttpUtil.RequestParam("token", token));
        } catch (IOException e) {
            e.printStackTrace();
            CacheManager.getInstance().readList(handler, "extra_service.txt", MSG_LOAD_CACHE);
            refreshLayout.setRefreshing(false);
            updateEmptyView();
        }
    }

    public void updateEmptyView() {
        // With no rows, the empty view shows the pull-to-refresh label; otherwise it is hidden.
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.pull_to_refresh_tap_label);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
