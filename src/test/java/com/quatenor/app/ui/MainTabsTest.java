/*
 * Drives the app from its splash screen into the 资讯, 介绍 and 产品 tabs under Robolectric, checking
 * lists, paging, banners, the video player, sharing and detail pages against a local backend
 * server. setUp starts the backend and tearDown stops it, and every test begins through
 * startInTab, which stores an optional login before the splash screen runs. Failures are made by
 * stopping the backend or by pointing the stored server URL at a local server whose answers break
 * off, then putting the real URL back. Helpers drive lists with synthetic item clicks and touch
 * swipes, and poll with AppTestSupport.waitFor until the asynchronous loads land.
 */
package com.quatenor.app.ui;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.content.Context;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.core.ClientUser;
import org.robolectric.Robolectric;
import com.quatenor.app.R;
import com.quatenor.app.model.BigEvent;
import com.quatenor.app.ui.information.MovieMoreActivity;
import com.quatenor.app.ui.information.PlayActivityMV;
import com.quatenor.app.ui.information.bean.Goods;
import com.quatenor.app.ui.information.bean.MovieBean;
import com.quatenor.app.ui.information.bean.NewsInfomation;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.backend.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The 资讯, 介绍 and 产品 tabs, from the app's start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The running backend; failPageTwoThenLoadIt replaces it with a server restarted on the same
     * port, so tearDown always stops the one that is live.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
        // ShareAction.shares is a static list shared by every test, so it is emptied here; the
        // video test can then count exactly one share of its own.
        ShareAction.shares.clear();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    /** Starts the app, with the user's stored login when userId is given, and opens the tab. */
    static LauncherActivity startInTab(String userId, String password, String token, String tab) throws Exception {
        // With a null userId nothing is stored, and the app starts without a login.
        if (userId != null) {
            ClientUser user = new ClientUser(userId);
            user.setPassword(password);
            user.setScheme_name("A");
            user.setAppKey(AppCredentials.getAppKey());
            user.setAppToken(AppCredentials.getAppToken());
            // Both the auto-login entry and the userInfo name and token are written before the
            // splash screen is built, so that screen finds them on its first read. The token later
            // shows up in the meeting detail URL.
            PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, user.toString(), true);
            ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                    .putString("userName", userId).putString("userToken", token).commit();
        }
        // setup() runs the splash screen through create, start and resume; the launcher it opens
        // is then picked up as the next started activity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LauncherActivity launcher = AppTestSupport.nextActivity(LauncherActivity.class);
        // The tab is chosen by its visible label inside the bottom bar, so a renamed label breaks
        // every test that uses it.
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.bottom_layout), tab);
        return launcher;
    }

    private static void waitForCount(final AdapterView<?> list, final int count) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A list whose adapter is not set yet counts as not ready, so the wait does not
                // fail before the first load lands.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The row view is built fresh from the adapter rather than taken from the screen, so rows
        // that are scrolled out of view can be clicked too; the id passed is simply the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Stops the backend, as when the network drops, and returns its port. */
    private int dropNetwork() {
        backend.stop();
        // The port is the text after the last colon, so the base URL must end with its port and
        // have no path. A base URL ending in ":5000" gives 5000, and the backend restarted on that
        // port sits at the address the app still uses.
        return Integer.parseInt(backend.getBaseUrl().substring(backend.getBaseUrl().lastIndexOf(':') + 1));
    }

    /**
     * Scrolls the list to its last row; page 2 then fails to load, and the failed page is asked
     * for again with the next swipe, until the list holds the count.
     */
    private void failPageTwoThenLoadIt(final ListView list, View refreshLayout, int count) throws Exception {
        // The last row is the footer. Page 1 of the news tab holds a header, 6 news and a footer,
        // so last is 7.
        final int last = list.getAdapter().getCount() - 1;
        list.setSelection(last);
        // The load-more swipe only means something once the last row is on screen, so the scroll
        // has to settle before the network is dropped.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLastVisiblePosition() == last;
            }
        });
        int port = dropNetwork();
        swipeUp(refreshLayout);
        // The first swipe must fail while the backend is down; the second, after the restart, must
        // ask for the same page 2 again and reach the expected count.
        AppTestSupport.waitForToast("网络异常或访问出错");
        backend = BackendServer.start(port);
        swipeUp(refreshLayout);
        waitForCount(list, count);
    }

    /** A server whose gzip answer ends inside its header: reading it fails with an exception that has no message. */
    private static HttpServer cutServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                // The declared length of 3 matches the three bytes written, so the HTTP exchange
                // itself completes cleanly and the failure only comes when the body is decoded.
                exchange.sendResponseHeaders(200, 3);
                exchange.getResponseBody().write(new byte[]{31, -117, 8});
                exchange.close();
            }
        });
        cut.start();
        return cut;
    }

    /** A downward pull over the view, as a finger pulls a list at its top to refresh it. */
    private static void swipeDown(View view) {
        // All three events share one down time and are 50 ms apart. The finger starts at y 100 and
        // ends at y 400, a 300-pixel drag downward.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** An upward swipe over the view, as a finger ends a scroll to the list's end. */
    private static void swipeUp(View view) {
        // This is the mirror of swipeDown: the finger starts at y 400 and ends at y 100, so the
        // content moves up as at the end of a scroll.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void newsTabShowsBannerAndPagesAndOpensTheDetail() throws Exception {
        LauncherActivity launcher = startInTab(null, null, null, "资讯");
        final View root = launcher.findViewById(R.id.tab_content);
        ListView list = (ListView) root.findViewById(R.id.main_chatting_lv);
        // header + 6 news of page 1 + footer
        waitForCount(list, 8);
        UserInfoFragmentTest.waitForText(root, "公司荣获年度创新企业称号");
        assertTrue(AppTestSupport.visibleTexts(root).contains("新产品发布会圆满举行"));

        final ListView newsList = list;
        // Row 7 is the footer under the 6 news and the header, so scrolling to it arms the load of
        // page 2.
        newsList.setSelection(7);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newsList.getLastVisiblePosition() == 7;
            }
        });
        swipeUp(root.findViewById(R.id.refresh_and_load_layout_id));
        // Page 2 adds 2 news, so the count goes from 8 to 10.
        waitForCount(list, 10);

        // Position 2 is the second news of page 1, because position 0 is the header.
        NewsInfomation news = (NewsInfomation) list.getAdapter().getItem(2);
        clickItem(list, 2);
        WebAboutActivity detail = AppTestSupport.nextActivity(WebAboutActivity.class);
        assertEquals(backend.getBaseUrl() + "/index.php/api/information/detail/id/" + news.getId(),
                detail.getIntent().getStringExtra("linkUrl"));
        // The detail screen takes its title from the extra under the key "39_38fule".
        assertEquals(news.getTitle(), detail.getIntent().getStringExtra("39_38fule"));
    }

    @Test
    public void newsTabTurnsEveryBannerAndLoadsAFailedPageAgain() throws Exception {
        LauncherActivity launcher = startInTab(null, null, null, "资讯");
        View root = launcher.findViewById(R.id.tab_content);
        final ListView list = (ListView) root.findViewById(R.id.main_chatting_lv);
        waitForCount(list, 8);
        final ViewPager banner = (ViewPager) root.findViewById(R.id.head_vp);
        // four banners and their two copies
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter must hold all 6 pages before the clock is advanced, otherwise the
                // turns would start from a pager that is not filled yet.
                return banner.getAdapter().getCount() == 6;
            }
        });
        // the banner turns every 5 s: after three turns the fourth banner shows, with its dot
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        RadioGroup dots = (RadioGroup) root.findViewById(R.id.head_vp_dot);
        assertEquals(4, banner.getCurrentItem());
        assertEquals(4, dots.getChildCount());
        assertEquals(dots.getChildAt(3).getId(), dots.getCheckedRadioButtonId());

        // After the banners, page 2 of the news list is failed once and then loaded, taking the
        // list from 8 to 10 rows.
        failPageTwoThenLoadIt(list, root.findViewById(R.id.refresh_and_load_layout_id), 10);
    }

    @Test
    public void videoTabOpensACategoryAndPlaysAndSharesAVideo() throws Exception {
        LauncherActivity launcher = startInTab(null, null, null, "资讯");
        View root = launcher.findViewById(R.id.tab_content);
        root.findViewById(R.id.tab_movie).performClick();
        UserInfoFragmentTest.waitForText(root, "培训课程");
        LinearLayout sections = (LinearLayout) root.findViewById(R.id.movie_type_);
        // the grid of the three recommended videos, then a section per category, 客户案例 without videos
        assertEquals(4, sections.getChildCount());
        assertEquals(3, ((GridView) sections.getChildAt(0).findViewById(R.id.gv)).getAdapter().getCount());
        // The video tab's banner pager holds 5 pages, unlike the 6 of the news tab.
        assertEquals(5, ((ViewPager) root.findViewById(R.id.head_vp)).getAdapter().getCount());
        assertTrue(AppTestSupport.visibleTexts(sections.getChildAt(3)).contains("客户案例"));
        assertEquals(0, ((GridView) sections.getChildAt(3).findViewById(R.id.gv)).getAdapter().getCount());
        // a refresh whose answer breaks off tells of it
        HttpServer cut = cutServer();
        String cutUrl = "http://127.0.0.1:" + cut.getAddress().getPort();
        // The app reads the server URL preference for each request, so this redirects the refresh
        // to the cut server without a restart.
        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, cutUrl, true);
        swipeDown(root.findViewById(R.id.refresh_and_load_layout_id));
        AppTestSupport.waitForToast("网络异常或访问出错");
        // The toast record is cleared so that the toast already seen cannot satisfy a later wait
        // for the same text.
        ShadowToast.reset();
        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, backend.getBaseUrl(), true);

        UserInfoFragmentTest.clickText(root.findViewById(R.id.movie_type_container), "培训课程");
        MovieMoreActivity more = AppTestSupport.nextActivity(MovieMoreActivity.class);
        // The 培训课程 section opens its list with the category id "2" as a string extra.
        assertEquals("2", more.getIntent().getStringExtra("cid"));
        GridView grid = (GridView) more.findViewById(R.id.main_chatting_lv);
        // Page 1 of the category holds 10 videos and page 2 adds 2, giving 12.
        waitForCount(grid, 10);
        // page 2's answer breaks off, and the page comes with the next swipe
        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, cutUrl, true);
        swipeUp(grid);
        AppTestSupport.waitForToast("网络异常或访问出错");
        // The cut server is only needed for this failed page, so it is stopped here; stop(0) does
        // not wait for open exchanges.
        cut.stop(0);
        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, backend.getBaseUrl(), true);
        swipeUp(grid);
        waitForCount(grid, 12);

        MovieBean movie = (MovieBean) grid.getAdapter().getItem(0);
        assertEquals("新员工入职培训", movie.getName());
        clickItem(grid, 0);
        // The qualifier is set before the play screen is taken, so that screen is created in
        // landscape, which the first switch click then turns to portrait.
        RuntimeEnvironment.setQualifiers("+land");
        PlayActivityMV play = AppTestSupport.nextActivity(PlayActivityMV.class);
        assertTrue(AppTestSupport.visibleTexts(play.findViewById(R.id.topbar)).contains("新员工入职培训"));
        // opened in landscape, the switch turns it to portrait and back
        play.findViewById(R.id.switch_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        play.findViewById(R.id.switch_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());

        play.findViewById(R.id.text_right).performClick();
        // The share handler only looks at the view's id, so a bare View that reports
        // R.id.share_wechat stands in for the button in the share panel opened just before.
        play.onClick(new View(play) {
            @Override
            public int getId() {
                return R.id.share_wechat;
            }
        });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sharing finishes asynchronously, so the test waits for the one share recorded
                // since setUp cleared the list.
                return ShareAction.shares.size() == 1;
            }
        });
        ShareAction share = ShareAction.shares.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        // The shared link is built from the backend base URL and the video id, so it follows the
        // server URL preference in force at the time.
        assertEquals(backend.getBaseUrl() + "/index.php/api/movie/detail/id/" + movie.getId(), share.targetUrl);
        assertEquals("新员工入职培训课程", share.text);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introduceTabOpensCompanyNewsNoticesMeetingsAndShowsBigEvents() throws Exception {
        // This test logs in because the 介绍 tab's meeting list needs a stored token; that token and
        // scheme "A" from startInTab show up in the meeting detail URL.
        final LauncherActivity launcher = startInTab("38_zhangsan", "123456", "tok-zhangsan", "介绍");
        View root = launcher.findViewById(R.id.tab_content);

        
        // The timeline view is only found once the tab has inflated it, so the test polls for it
        // rather than looking it up at once.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.bigEvents_list) != null;
            }
        });
        ExpandableListView timeline = (ExpandableListView) launcher.findViewById(R.id.bigEvents_list);
        // 5 years + 6 events; the 2008 event falls outside the timeline's years
        assertEquals(11, timeline.getAdapter().getCount());
        assertEquals("2015", timeline.getItemAtPosition(0));
        assertEquals("公司总部迁入新址", ((BigEvent) timeline.getItemAtPosition(1)).getDescription());
        LinearLayout years = (LinearLayout) root.findViewById(R.id.big_event_years);
        // The first year label carries the main colour, marking it as the selected year.
        assertEquals(launcher.getResources().getColor(R.color.main_color), ((TextView) years.getChildAt(0)).getCurrentTextColor());

        root.findViewById(R.id.introduce_company_status).performClick();
        CompanyStatusActivity status = AppTestSupport.nextActivity(CompanyStatusActivity.class);
        ListView statusList = (ListView) status.findViewById(R.id.main_chatting_lv);
        // The company news list starts with 11 rows and, after page 2 is failed once and then
        // loaded, holds 13.
        waitForCount(statusList, 11);
        failPageTwoThenLoadIt(statusList, status.findViewById(R.id.refresh_and_load_layout_id), 13);
        clickItem(statusList, 0);
        WebAboutActivity page = AppTestSupport.nextActivity(WebAboutActivity.class);
        assertEquals(backend.getBaseUrl() + "/news/detail/1", page.getIntent().getStringExtra("linkUrl"));
        // Company news pages open with the fixed title 公司新闻 rather than the title of the news.
        assertEquals("公司新闻", page.getIntent().getStringExtra("39_38fule"));

        root.findViewById(R.id.introduce_company_notice).performClick();
        CompanyNoticeActivity notice = AppTestSupport.nextActivity(CompanyNoticeActivity.class);
        ListView noticeList = (ListView) notice.findViewById(R.id.main_chatting_lv);
        waitForCount(noticeList, 4);
        // The first three visible texts are the screen title and the first notice's title and
        // date.
        assertEquals(Arrays.asList("公司公告", "国庆节放假通知", "2025-09-25"),
                AppTestSupport.visibleTexts(notice.getWindow().getDecorView()).subList(0, 3));

        root.findViewById(R.id.introduce_metting).performClick();
        MettingActivity metting = AppTestSupport.nextActivity(MettingActivity.class);
        final LinearLayout meetings = (LinearLayout) metting.findViewById(R.id.metting_rv);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each meeting is a child view added to a LinearLayout rather than an adapter row,
                // so the test counts children.
                return meetings.getChildCount() == 2;
            }
        });
        assertTrue(AppTestSupport.visibleTexts(meetings).contains("华东区季度经营会议"));
        meetings.getChildAt(1).performClick();
        assertEquals(backend.getBaseUrl() + "/index.php/api/meeting/detail/token/tok-zhangsan/scheme/A/app_id/302",
                AppTestSupport.nextActivity(WebAboutActivity.class).getIntent().getStringExtra("linkUrl"));
    }

    @Test
    public void companyNewsAndNoticesTellOfAnAnswerCutShort() throws Exception {
        final LauncherActivity launcher = startInTab("38_zhangsan", "123456", "tok-zhangsan", "介绍");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.bigEvents_list) != null;
            }
        });
        HttpServer cut = cutServer();
        // The try/finally stops the cut server even when a wait or assertion fails, so its
        // listener does not outlive the test.
        try {
            PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, "http://127.0.0.1:" + cut.getAddress().getPort(), true);
            View root = launcher.findViewById(R.id.tab_content);
            root.findViewById(R.id.introduce_company_status).performClick();
            AppTestSupport.nextActivity(CompanyStatusActivity.class);
            // Both screens load on opening, so the broken answer shows as a toast without any
            // swipe.
            AppTestSupport.waitForToast("网络异常或访问出错");
            ShadowToast.reset();
            root.findViewById(R.id.introduce_company_notice).performClick();
            AppTestSupport.nextActivity(CompanyNoticeActivity.class);
            AppTestSupport.waitForToast("网络异常或访问出错");
        } finally {
            cut.stop(0);
        }
    }

    @Test
    public void theTabBarIsBuiltWithoutItsColoursAndATapCancelsAPendingNewsClick() throws Exception {
        LauncherActivity launcher = startInTab(null, null, null, "介绍");
        // A BottomLayout built from a Context alone, without layout attributes or colours, still
        // creates its 5 tabs.
        assertEquals(5, new BottomLayout(launcher).getChildCount());

        BottomLayout bar = (BottomLayout) launcher.findViewById(R.id.bottom_layout);
        UserInfoFragmentTest.clickText(bar, "资讯");
        UserInfoFragmentTest.clickText(bar, "介绍");
        // 400 ms lets any delayed work posted by the 资讯 click run out; the bar must still report
        // the 介绍 tab, so the second tap has cancelled that pending click.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(BottomLayout.TAB_INTRODUCE, bar.getCurrentSelectedTab());

        // The main screen closes with the 资讯 and 介绍 tabs built.
        ActivityController<LauncherActivity> closing = Robolectric.buildActivity(LauncherActivity.class).setup();
        UserInfoFragmentTest.clickText(closing.get().findViewById(R.id.bottom_layout), "介绍");
        // Lifecycle steps run in the order an activity takes them: pause, stop, then destroy.
        closing.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productTabShowsGoodsByCategoryAndKeepsThemPerCategory() throws Exception {
        final LauncherActivity launcher = startInTab(null, null, null, "产品");
        View root = launcher.findViewById(R.id.tab_content);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.product_list) != null;
            }
        });
        ListView categories = (ListView) root.findViewById(R.id.product_list);
        // The category list shows 3 categories, and the first one's goods load into the second
        // list on their own.
        waitForCount(categories, 3);
        final LauncherActivity screen = launcher;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.product_contant_list) != null;
            }
        });
        // The goods list lives in a view the tab adds later, so it is looked up only after the
        // wait above.
        final ListView goods = (ListView) launcher.findViewById(R.id.product_contant_list);
        waitForCount(goods, 2);
        assertEquals("西湖龙井 250g", ((Goods) goods.getAdapter().getItem(0)).getGoods_name());

        clickItem(categories, 2);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list's adapter may keep the same instance across categories, so the test
                // polls its first item's name instead of its count.
                return ((Goods) goods.getAdapter().getItem(0)).getGoods_name().equals("竹纤维毛巾");
            }
        });
        assertEquals("竹纤维毛巾", ((Goods) goods.getAdapter().getItem(0)).getGoods_name());
        clickItem(categories, 0);
        // No wait is needed here: switching back to the first category fills the list at once from
        // its cache.
        assertEquals("西湖龙井 250g", ((Goods) goods.getAdapter().getItem(0)).getGoods_name());
        // the first category's goods came from the cache
        assertEquals(1, backend.goodsRequests("1"));

        clickItem(goods, 1);
        WebAboutActivity detail = AppTestSupport.nextActivity(WebAboutActivity.class);
        // The row at position 1 is the goods with id 102; its page and image URLs both start with
        // the backend base URL.
        assertEquals(backend.getBaseUrl() + "/mobile/goods.php?id=102", detail.getIntent().getStringExtra("linkUrl"));
        assertEquals(backend.getBaseUrl() + "/Uploads/goods/102.png", detail.getIntent().getStringExtra("img"));
        assertFalse(root.findViewById(R.id.empty_conversation_tv).getVisibility() == View.VISIBLE);
    }
}
