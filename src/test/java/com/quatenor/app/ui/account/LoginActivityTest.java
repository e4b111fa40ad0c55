/*
 * Exercises LoginActivity against the local backend and the SDK service across several paths.
 * These are a good login from the 我的 tab that stores the token, syncs contacts and connects IM,
 * and refusals reported by toasts. They also include the register web page, a freshly registered
 * account chatting with an account logged in to ImCloud directly, and the server setup screen
 * reached from the login screen. The helpers type into the account and password fields and press
 * the login button, either on a new LoginActivity or on one the app started.
 */
package com.quatenor.app.ui.account;

import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.LauncherActivity;
import com.quatenor.app.ui.UserInfoFragmentTest;
import com.quatenor.app.ui.WebRegisterActivity;
import com.quatenor.app.ui.chatting.ChattingActivity;
import com.quatenor.app.ui.settings.LoginSettingActivity;
import com.quatenor.backend.BackendServer;
import com.yuntongxun.cloud.ImCloud;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    private LoginActivity typeAndLogin(String account, String password) {
        // setup() takes the new activity through create, start and resume, so its fields exist
        // before text is typed in.
        return typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
    }

    private LoginActivity typeAndLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_userName)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    private String userToken() {
        // Returns null when no token was stored, which the refusal test uses to show nothing was
        // saved.
        return ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("userToken", null);
    }

    @Test
    public void goodAccountFromTheMyTabIsStoredSyncedAndConnects() throws Exception {
        // Starting logged out makes the 我的 tab open LoginActivity, so this login goes through the
        // same path a user takes.
        UserInfoFragmentTest.startInMyTab(null, null, null);
        typeAndLogin(AppTestSupport.nextActivity(LoginActivity.class), "38_zhangsan", "123456");
        AppTestSupport.nextActivity(LauncherActivity.class);

        assertEquals("tok-zhangsan", userToken());
        assertEquals("38_zhangsan", AccountHelper.getClientUser().getUserId());
        assertEquals(1, ContactSqlManager.contactExists("38_lisi"));
        // The IM connection completes asynchronously, so its state is polled instead of being read
        // once.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ClientManager.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
            }
        });
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessageAndStoresNothing() throws Exception {
        typeAndLogin("38_zhangsan", "000000");
        // The toast carries the backend's own error text. Afterwards neither a token nor a client
        // user may remain.
        AppTestSupport.waitForToast("账号或密码错误");
        assertNull(userToken());
        assertNull(AccountHelper.getClientUser());
    }

    @Test
    public void emptyPasswordOrInvalidAccountIsRefusedBeforeAnyRequest() throws Exception {
        typeAndLogin("38_zhangsan", "");
        AppTestSupport.waitForToast("密码不能为空");
        // This account contains a space and non-ASCII characters and must be refused by the
        // screen's own validation.
        typeAndLogin("张 三", "123456");
        AppTestSupport.waitForToast("输入的账号不合法");
        // No dialog having been shown is taken as evidence that both refusals happened before any
        // progress dialog appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerOpensTheRegisterPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // text_right is the header button that opens WebRegisterActivity, whose WebView must have
        // loaded the backend's register page.
        login.findViewById(R.id.text_right).performClick();
        WebRegisterActivity page = AppTestSupport.nextActivity(WebRegisterActivity.class);
        WebView webView = (WebView) page.findViewById(R.id.web_view);
        assertEquals(backend.getBaseUrl() + "/mobile/user.php?act=app_register",
                Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aNewlyRegisteredUserLogsInAndChats() throws Exception {
        // Registers 38_xiaoming directly through the backend's form endpoint. setDoOutput(true)
        // makes HttpURLConnection send a POST with the written body, and getResponseCode completes
        // the exchange.
        HttpURLConnection form = (HttpURLConnection) new URL(backend.getBaseUrl()
                + "/mobile/user.php?act=act_register").openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write("username=38_xiaoming&password=abc123&mobile=13800000099".getBytes());
        assertEquals(200, form.getResponseCode());
        final List<String> received = new ArrayList<String>();
        // 38_lisi logs in to ImCloud directly and collects the JSON it receives, so the app's
        // message can be checked without a second app.
        ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), "38_lisi",
                new ImCloud.Receiver() {
                    @Override
                    public void onMessage(String json) {
                        received.add(json);
                    }
                });

        typeAndLogin("38_xiaoming", "abc123");
        LauncherActivity launcher = AppTestSupport.nextActivity(LauncherActivity.class);
        // The chat is opened only once the connection reports success.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ClientManager.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
            }
        });
        AccountHelper.startChat(launcher, "38_lisi", "李四", true);
        ChattingActivity chat = AppTestSupport.nextActivity(ChattingActivity.class);
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText("你好");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 1;
            }
        });
        // 38_lisi is logged out before asserting, so a failing assertion does not leave its cloud
        // session open.
        ImCloud.getInstance().logout(AppCredentials.getAppKey(), "38_lisi");
        assertTrue(received.get(0).contains("\"msgSender\":\"38_xiaoming\""));
    }

    @Test
    public void serverSetupFromTheLoginScreenSavesAndAppliesAndRefusesAnEmptyField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_layout).performLongClick();
        LoginSettingActivity settings = AppTestSupport.nextActivity(LoginSettingActivity.class);
        settings.findViewById(R.id.setting_server).performClick();
        ECSetUpServerActivity setup = AppTestSupport.nextActivity(ECSetUpServerActivity.class);

        // Eight fields and eight values are paired by index. The loop stops at length - 1, filling
        // indices 0 to 6 and leaving setup_apptoken empty, so the first save must be refused.
        int[] fields = {R.id.setup_connect, R.id.setup_connect_port, R.id.setup_lvs, R.id.setup_lvs_port,
                R.id.setup_fileserver, R.id.setup_fileserver_port, R.id.setup_appid, R.id.setup_apptoken};
        String[] values = {"127.0.0.1", "8085", "127.0.0.1", "8888", "127.0.0.1", "8090", "app2", "token2"};
        for (int i = 0; i < fields.length - 1; i++) {
            ((EditText) setup.findViewById(fields[i])).setText(values[i]);
        }
        setup.findViewById(R.id.text_right).performClick();
        AppTestSupport.waitForToast("请输入完整信息!");
        // The refused save leaves the app key at its default, quatenor_im_appkey.
        assertEquals("quatenor_im_appkey", AppCredentials.getAppKey());

        ((EditText) setup.findViewById(R.id.setup_apptoken)).setText("token2");
        // With the last field filled, the save applies the new app key and token and stores the
        // connect address as host:port in ECSDK_server. It also finishes the screen.
        setup.findViewById(R.id.text_right).performClick();
        assertEquals("app2", AppCredentials.getAppKey());
        assertEquals("token2", AppCredentials.getAppToken());
        assertTrue(ECApplication.getInstance().getSharedPreferences("ECSDK_server", Context.MODE_PRIVATE)
                .getString("server_config", "").contains("127.0.0.1:8085"));
        assertTrue(setup.isFinishing());
    }
}
