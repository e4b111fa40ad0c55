/*
 * Login screen that checks the account and password, posts them through LoginApi, and on success
 * turns the JSON reply into a ClientUser that is stored globally and in preferences. It then
 * writes the user token, name and a login flag to the "userInfo" SharedPreferences and starts the
 * contact and group sync, passing its handler. Any message on that handler ends the flow: the
 * loading dialog closes, LauncherActivity starts and this screen finishes. SDK connect broadcasts
 * close the dialog on failure. Each onResume re-checks the app credentials and pre-fills the
 * account from the launching intent.
 */
package com.quatenor.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenor.app.R;
import com.quatenor.app.api.LoginApi;
import com.quatenor.app.common.utils.AccountValidator;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.dialog.LoadingDialog;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.net.HttpCallback;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.ui.LauncherActivity;
import com.quatenor.app.ui.SplashActivity;
import com.quatenor.app.ui.WebRegisterActivity;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.settings.LoginSettingActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import java.io.InvalidClassException;

import org.json.JSONObject;

/**
 * Description:  [登陆页面]
 */

public class LoginActivity extends ECSuperActivity implements View.OnClickListener, View.OnLongClickListener,
    TextView.OnEditorActionListener {
    /**
     * 账号
     */
    private EditText userNameInput;
    /**
     * 密码
     */
    private EditText passwordInput;
    /**
     * 登陆按钮
     */
    private Button loginButton;


    /**
     * Shared by the register launch in onClick and by onResume, which overwrites it with the
     * launching intent.
     */
    private Intent intent;


    /**
     * Static so the static dismissLoading can reach it; only the most recent attempt's dialog is
     * tracked.
     */
    private static LoadingDialog loadingDialog;


    private String userPassword;


    /**
     * Filled by checkAppConfig and again by saveUser from AppCredentials.
     */
    private String appKey;

    private String appToken;

    private String userAccount;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f8f8f8")));
        initViews();
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, "注册", "登录", this);
        // Routes SDK connect broadcasts to handleReceiver.
        registerBroadcastActions(new String[]{"com.yuntongxun.Intent_Action_SDK_CONNECT"});
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard on entry and resizes the window, so the layout listener below sees
        // the visible frame shrink.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public boolean shouldHandleBack() {
        return false;
    }


    private ImageView logoImage;
    private LinearLayout loginLayout;
    private ScrollView scrollView;

    /**
     * 初始化界面控件
     */
    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.img_logo);
        userNameInput = (EditText) findViewById(R.id.et_userName);
        userNameInput.setOnClickListener(this);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.setOnClickListener(this);
        passwordInput.setOnEditorActionListener(this);
        loginButton = (Button) findViewById(R.id.bt_login);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        loginLayout.setOnClickListener(this);
        loginLayout.setOnLongClickListener(this);
        scrollView = ((ScrollView) findViewById(R.id.login_sc_view));
        // Runs on every layout pass, so a scroll may be posted many times while the keyboard stays
        // open.
        loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect(); // 获取当前页面窗口的显示范围
                loginLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = loginLayout.getRootView().getHeight(); // 当前页面的布局高度
                // Example: root height 1920 and visible frame 0 to 1100 give 820, which is above
                // 30, so the view scrolls; a frame of 0 to 1920 gives 0 and nothing happens.
                int heightDifference = screenHeight - (r.bottom - r.top); // 获取键盘弹出高度
                if (heightDifference > 30) {
                    // 如果高度差超过30，就判断键盘已经弹出，将`scrollview`滑到底部
                    scrollToBottom();
                }
            }
        });
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onNetworkReady() {

    }


    /**
     * 输入法
     */
    InputMethodManager inputMethodManager;

    /**
     * 服务器连接状态通知
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        // Defaults to -1 when the broadcast has no error extra.
        int error = intent.getIntExtra("error", -1);
        // Only SDK connect broadcasts are handled, and only when the state is not CONNECT_SUCCESS
        // or the error is not 200; a successful 200 connection is ignored.
        if ("com.yuntongxun.Intent_Action_SDK_CONNECT".equals(intent.getAction()) &&
            (ClientManager.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS || error != 200)) {
            if (intent.hasExtra("error")) {
                // Error 100 returns before any dismissal, so the loading dialog stays up.
                if ((100 == error)) {
                    return;
                }
                // Because the extra exists here, -1 is a value sent explicitly; the toast shows
                // and the dialog is still closed below.
                if (error == -1) {
                    ToastUtil.show("请检查登陆参数是否正确[" + error + "]");
                } else {
                    dismissLoading();
                }
            }
            // Also reached when there is no error extra, so any handled failure closes the dialog.
            dismissLoading();
        }
    }

    @Override
    protected void onConnectionLost() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101: {

            }
            break;
        }
    }


    /**
     * 登录检查
     */
    private void checkAppConfig() {
        // Called on every onResume; an empty key or token disables the login button.
        appKey = AppCredentials.getAppKey();
        appToken = AppCredentials.getAppToken();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appToken)) {
            loginButton.setEnabled(false);
            ToastUtil.show("参数配置异常，您可以退出重新登录");
            return;
        }
    }

    /**
     * Never changed here; saveUser stamps it onto the user.
     */
    ECInitParams.LoginAuthType loginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_layout:
                hideSoftKeyboard();
                break;
            case R.id.et_userName:
                scrollToBottom();
                break;
            case R.id.et_password:
                scrollToBottom();
                break;
            case R.id.bt_login:
                hideSoftKeyboard();
                attemptLogin();
                break;
            case R.id.btn_left:
                hideSoftKeyboard();
                finish();
                break;
            // The top bar's right text ("注册") opens the web register page, with its URL passed as
            // "linkUrl".
            case R.id.text_right:
                intent = new Intent(LoginActivity.this, WebRegisterActivity.class);
                intent.putExtra("linkUrl", ApiUrls.registerPageUrl());
                startActivity(intent);
                break;
        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there; the message's content is not read,
     * and any message means the sync is done. FLAG_ACTIVITY_NEW_TASK lets the start work even if
     * AccountHelper's context is not an Activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            Intent intent = new Intent(AccountHelper.getContext(), LauncherActivity
                .class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AccountHelper.getContext().startActivity(intent);
            LoginActivity.this.finish();

        }
    };

    /**
     * 滑动到底部
     */
    private void scrollToBottom() {

        // The 100 ms delay lets the keyboard resize finish before scrolling; ScrollView clamps
        // scrollTo, so passing its own height lands at the bottom.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run: " + scrollView.getHeight());
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 100);
    }

    private SharedPreferences userPrefs;

    /**
     * 校验输入并登录
     */
    private void attemptLogin() {
        // Both values are trimmed; the account goes through AccountValidator, while the password
        // is only checked for being empty.
        userAccount = userNameInput.getText().toString().trim();
        userPassword = passwordInput.getText().toString().trim();
        if (!AccountValidator.isValidAccount(userAccount)) {
            ToastUtil.show("输入的账号不合法");
            return;
        }
        if (TextUtils.isEmpty(userPassword)) {
            ToastUtil.show("密码不能为空");
            return;
        }
        // Each attempt makes a new dialog and replaces the static reference.
        loadingDialog = new LoadingDialog(LoginActivity.this, R.string.login_posting);
        loadingDialog.show();
        LoginApi.login(userAccount, userPassword, new HttpCallback() {

            @Override
            public void onFailure() {
                dismissLoading();
                Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Set for any reply, successful or not, before the body is parsed.
                AccountHelper.loginAttempted = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    // Any code other than 200 shows the server's message and closes the dialog.
                    if (code == 200) {
                        JSONObject userInfo = jsonObject.getJSONObject("data");
                        String userName = userInfo.getString("username");
                        String userToken = userInfo.getString("token");
                        ClientUser user = new ClientUser(userName);
                        // The same headimg value fills both the head image and the thumbnail.
                        user.setHeadimg(userInfo.getString("headimg") == null ? "" : userInfo.getString("headimg"));
                        user.setThumbimg(userInfo.getString("headimg") == null ? "" : userInfo.getString("headimg"));
                        user.setSignature(ContactSqlManager.blankIfNullOrZero(userInfo.getString("sign")));
                        user.setUserName(userInfo.getString("nickname") == null ? "" : userInfo.getString("nickname"));
                        // The gender falls back to "3".
                        user.setGender(userInfo.getString("gender") == null ? "3" : userInfo.getString("gender"));
                        user.setStatus(userInfo.getInt("status"));
                        user.setAddress(ContactSqlManager.blankIfNullOrZero(userInfo.getString("address")));
                        user.setGrade(userInfo.getInt("grade"));
                        user.setPassword(userPassword);
                        user.setScheme_name(userInfo.getString("scheme_name"));
                        user.setTeam_name(userInfo.getString("team_name"));
                        // May throw InvalidClassException; the catch below then closes the dialog,
                        // and the SharedPreferences write and the sync are skipped.
                        saveUser(user);
                        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("userToken", userToken);
                        editor.putString("userName", userName);
                        editor.putInt("is_login", 1);
                        // commit writes at once, so the token is stored before the sync starts.
                        editor.commit();
                        Log.i("TAG", "onResponse: token received");
                        // The dialog stays open until the handler receives the sync's message.
                        SplashActivity.syncContactsAndGroups(userToken, userName, handler);
                    } else {
                        dismissLoading();
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    ToastUtil.show("登录异常");
                }
            }
        });
    }


    /**
     * Reads the credentials again so the stored user carries the current key and token, then sets
     * it as the global client user and saves its string form for auto-login.
     */
    private void saveUser(ClientUser user) throws InvalidClassException {
        appKey = AppCredentials.getAppKey();
        appToken = AppCredentials.getAppToken();
        user.setAppToken(appToken);
        user.setAppKey(appKey);
        user.setLoginAuthType(loginAuthType);
        AccountHelper.setClientUser(user);
        PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, user.toString(), true);
    }

    /**
     * Null-safe and static, so repeated calls and calls from other classes are harmless; the
     * reference is cleared only when the dialog was showing.
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }


    @Override
    public boolean onLongClick(View v) {
        startActivity(new Intent(LoginActivity.this, LoginSettingActivity.class));
        // Returns false, so the long press is not consumed and a normal click on the layout may
        // follow.
        return false;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE; pressing it hides the keyboard and logs in as the
        // button would.
        if (actionId == 6) {
            InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            attemptLogin();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen; a "UserName" extra pre-fills the account field.
        checkAppConfig();
        intent = getIntent();
        if (intent.hasExtra("UserName")) {
            userNameInput.setText(intent.getStringExtra("UserName"));
        }
    }

}
