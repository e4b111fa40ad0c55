/*
 * Opens the 我的 tab of LauncherActivity after a simulated login and checks several of its screens
 * and effects. These are the profile texts, the service list filtered by the user's grade, the
 * pages the services open, push registration, the avatar and QR-code screens, and the logged-out
 * path to LoginActivity. startInMyTab, clickText, waitForText and myTab are shared with the login
 * and chat tests. The backend and the SDK service are started before each test and the backend is
 * stopped after it. GraphicsMode NATIVE gives Robolectric bitmaps real pixels, which the QR-code
 * decoding reads.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.core.ClientUser;
import com.quatenor.backend.BackendServer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.igexin.sdk.PushManager;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.photoview.PhotoView;
import com.quatenor.app.ui.account.LoginActivity;
import com.quatenor.app.ui.settings.WebAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoFragmentTest {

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

    /** Stores the user's login as LoginActivity leaves it, then starts the app and opens the 我的 tab. */
    public static LauncherActivity startInMyTab(String userId, String password, String token) throws Exception {
        // With a null userId nothing is stored and the splash starts logged out;
        // notLoggedInTheMyTabOpensTheLoginScreen and LoginActivityTest rely on that path.
        if (userId != null) {
            // Grade example: 38_lisi matches none of the three named ids and falls through to 1,
            // which servicesAreThoseOfTheUsersGrade depends on.
            ClientUser user = new ClientUser(userId);
            user.setPassword(password);
            // As the login answer gives it (backend.json); the services are filtered by it.
            user.setGrade(userId.equals("38_zhangsan") ? 4 : userId.equals("39_wangwu") ? 5
                    : userId.equals("38_zhaoliu") ? 2 : 1);
            user.setAppKey(AppCredentials.getAppKey());
            user.setAppToken(AppCredentials.getAppToken());
            // The user is saved as the auto-login setting in its toString form, and the userInfo
            // preferences get the same name plus the token, so both stores the start-up may read
            // agree.
            PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, user.toString(), true);
            ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                    .putString("userName", userId).putString("userToken", token).commit();
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        LauncherActivity launcher = AppTestSupport.nextActivity(LauncherActivity.class);
        // The tab is chosen by its visible label; if 我的 is missing, clickText fails listing the
        // labels it found.
        clickText(launcher.findViewById(R.id.bottom_layout), "我的");
        return launcher;
    }

    public static void clickText(View root, String text) {
        // Only touchable views are tried, in the order getTouchables returns them. The first one
        // whose visible texts include the label is clicked. When none matches, an AssertionError
        // names the label and every visible text under root.
        for (View view : root.getTouchables()) {
            if (AppTestSupport.visibleTexts(view).contains(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppTestSupport.visibleTexts(root));
    }

    public static void waitForText(final View root, final String text) throws Exception {
        // Polls through AppTestSupport.waitFor until the text is visible anywhere under root.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.visibleTexts(root).contains(text);
            }
        });
    }

    /**
     * Names are read from the adapter rather than from drawn rows, so items scrolled out of view
     * are included too.
     */
    static List<String> services(View root) {
        ListView list = (ListView) root.findViewById(R.id.extra_services_gvID);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((com.quatenor.app.model.ExtraSetvices) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static View myTab(LauncherActivity launcher, String nickname) throws Exception {
        // The nickname arrives with the profile, and the services arrive in a separate request.
        // Waiting for both keeps later assertions from seeing a half-filled tab or an empty
        // service list.
        final View root = launcher.findViewById(R.id.tab_content);
        waitForText(root, nickname);
        // The services come in their own request.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !services(root).isEmpty();
            }
        });
        return root;
    }

    static void clickService(View root, String name) {
        ListView list = (ListView) root.findViewById(R.id.extra_services_gvID);
        // The name must be listed, because the position from indexOf is passed both to getView and
        // to performItemClick, where it also serves as the item id.
        int position = services(root).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void myTabShowsTheProfileAndServicesAndRegistersPush() throws Exception {
        View root = myTab(startInMyTab("38_zhangsan", "123456", "tok-zhangsan"), "张三");

        // Expected visible texts in order for 38_zhangsan: nickname, short name, level, then the
        // points, plan and team labels each followed by its value.
        assertEquals(Arrays.asList("张三", "zhangsan", "LV2", "积分", "120分", "方案", "A", "团队", "一队"),
                AppTestSupport.visibleTexts(root.findViewById(R.id.scrollview_id)));
        assertEquals(Arrays.asList("知道", "活动", "会议", "商城"), services(root));
        // The push SDK's client id is the key the backend's push record is looked up by.
        // d_userlevel 4 is the grade startInMyTab set for 38_zhangsan.
        final String clientId = PushManager.getInstance().getClientid(ECApplication.getInstance());
        JsonObject push = backend.pushClient(clientId);
        assertEquals("38_zhangsan", push.get("d_username").getAsString());
        assertEquals("0", push.get("d_usertype").getAsString());
        assertEquals("4", push.get("d_userlevel").getAsString());
        // The device record is read only after the app sets SETTINGS_GET_TUI_REGISTER, so the
        // check follows the finished registration.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceStore.getPreferences().getBoolean(PreferenceKey.SETTINGS_GET_TUI_REGISTER.getKey(), false);
            }
        });
        assertEquals("1", backend.pushDevice(clientId).get("d_type").getAsString());
    }

    @Test
    public void servicesOpenTheirPagesAndTheMallLogsInFirst() throws Exception {
        View root = myTab(startInMyTab("38_zhangsan", "123456", "tok-zhangsan"), "张三");

        clickService(root, "会议");
        // Expected key: StringUtil.hash of the prefix joined with StringUtil.hash(ApiUrls.SALT).
        // The meeting URL carries token, key, grade 4 and the Base64 scheme as path segments.
        String key = StringUtil.hash("KEY_PREFIX_PLACEHOLDER" + StringUtil.hash(ApiUrls.SALT));
        // The scheme is one path segment: Base64 without line breaks.
        assertEquals(backend.getBaseUrl() + "/service/meeting/token/tok-zhangsan/key/" + key + "/grade/4/scheme/QQ==",
                AppTestSupport.nextActivity(WebAboutActivity.class).getIntent().getStringExtra("linkUrl"));

        // The server's address keeps its percent-encoded title.
        clickService(root, "活动");
        assertEquals(backend.getBaseUrl() + "/service/activity?id=1&title=%E6%B4%BB%E5%8A%A8&username=zhangsan&salt="
                        + ApiUrls.SALT + "&type=38",
                AppTestSupport.nextActivity(WebAboutActivity.class).getIntent().getStringExtra("linkUrl"));

        // The mall page is opened after a web login. The Base64-decoded web login JSON kept on the
        // client user must hold the mall token issued for tok-zhangsan.
        clickService(root, "商城");
        WebAboutActivity mall = AppTestSupport.nextActivity(WebAboutActivity.class);
        assertEquals(backend.getBaseUrl() + "/ec_app_proscenium/#/tab/home", mall.getIntent().getStringExtra("linkUrl"));
        assertTrue(new String(Base64.decode(AccountHelper.getClientUser().getWebLoginJson(), Base64.DEFAULT))
                .contains("mall-tok-zhangsan"));
    }

    @Test
    public void avatarOpensFullScreenAndTheQrCodeHoldsTheUserId() throws Exception {
        View root = myTab(startInMyTab("38_zhangsan", "123456", "tok-zhangsan"), "张三");
        // The avatar is shown once loaded, and kept as the image loader's file.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(AccountHelper.getClientUser().getHeadimg()).isFile();
            }
        });

        // Tapping the avatar background opens ImageShowerActivity, whose PhotoView is expected to
        // hold an image 16 pixels wide.
        root.findViewById(R.id.head_img_bg).performClick();
        ImageShowerActivity shower = AppTestSupport.nextActivity(ImageShowerActivity.class);
        PhotoView photo = (PhotoView) shower.findViewById(R.id.image);
        assertEquals(16, photo.getDrawable().getIntrinsicWidth());

        root.findViewById(R.id.create_erweima_ig_bg).performClick();
        QRCodeActivity qrCode = AppTestSupport.nextActivity(QRCodeActivity.class);
        // The QR bitmap's ARGB pixels go to ZXing. RGBLuminanceSource turns them into luminance,
        // HybridBinarizer into black and white, and QRCodeReader decodes the text, which must
        // equal the user id.
        Bitmap image = ((BitmapDrawable) ((ImageView) qrCode.findViewById(R.id.img_erweima)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("38_zhangsan", new QRCodeReader().decode(code).getText());
    }

    @Test
    public void leavingBeforeTheProfileArrivesStillKeepsIt() throws Exception {
        LauncherActivity launcher = startInMyTab("39_wangwu", "111111", "tok-wangwu");
        // The backend answers once the 我的 screen is gone, as it goes when the main screen closes.
        synchronized (backend) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fragments = launcher.getSupportFragmentManager();
            fragments.beginTransaction().remove(fragments.findFragmentById(R.id.tab_content)).commit();
            fragments.executePendingTransactions();
        }
        final String clientId = PushManager.getInstance().getClientid(ECApplication.getInstance());
        // A push client record for this device shows the login sequence carried on after the
        // fragment was gone. The stored user must still have been updated to 王五.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.pushClient(clientId) != null;
            }
        });
        assertEquals("王五", AccountHelper.getClientUser().getUserName());
    }

    @Test
    public void notLoggedInTheMyTabOpensTheLoginScreen() throws Exception {
        startInMyTab(null, null, null);
        // nextActivity is expected to find LoginActivity, started from the tab in place of the
        // profile.
        AppTestSupport.nextActivity(LoginActivity.class);
    }

    @Test
    public void servicesAreThoseOfTheUsersGrade() throws Exception {
        // 38_lisi has grade 1: 志愿者 is for grades 1 and 2, 会议 for 3, 4 and 5.
        View root = myTab(startInMyTab("38_lisi", "654321", "tok-lisi"), "李四");
        assertEquals(Arrays.asList("知道", "活动", "商城", "志愿者"), services(root));
    }

    @Test
    public void anIdWithout38LoadsFromManageAndShowsTheGradeOnly() throws Exception {
        View root = myTab(startInMyTab("39_wangwu", "111111", "tok-wangwu"), "王五");
        // For 39_wangwu only nickname, short name and grade are shown, without the points, plan
        // and team rows 38_zhangsan gets.
        assertEquals(Arrays.asList("王五", "wangwu", "总监"),
                AppTestSupport.visibleTexts(root.findViewById(R.id.scrollview_id)));
    }
}
