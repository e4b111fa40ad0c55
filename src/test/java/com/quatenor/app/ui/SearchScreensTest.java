/*
 * Drives the friends-tab searches, the new-friend requests, the add-friend lookup, the contact
 * picker and the keyword searches of EditConfigureActivity under Robolectric against a local
 * backend and the IM cloud. Messages and friend requests are pushed through the IM cloud by send
 * and then awaited as rows in the local database with waitForRows, before any screen that shows
 * them is opened. The search screen changes its behaviour with its "search_status" extra, which
 * searchScreen sets. tearDown logs the client user out and clears the IM queues of the accounts
 * used, because the IM cloud is a shared singleton and would carry messages into the next test.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quatenor.app.AppTestSupport;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.settings.WebAboutActivity;
import com.quatenor.app.ui.chatting.ChattingActivity;
import com.quatenor.app.ui.chatting.IMChattingTest;
import com.quatenor.app.ui.settings.EditConfigureActivity;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.contact.MobileContactActivity_Select;
import com.quatenor.backend.BackendServer;
import com.yuntongxun.cloud.ImCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    /**
     * The backend started for each test. It keeps the friend lists that the accept and refuse
     * tests read back through friendNames.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
        // The client user is reset and the IM queues of all four accounts are emptied, so nothing
        // sent in one test reaches the next.
        AccountHelper.setClientUser(null);
        IMChattingTest.clearQueues("38_zhangsan", "38_lisi", "39_wangwu", "38_zhaoliu");
    }

    /** The 好友 tab once 38_zhangsan is also connected to the IM cloud. */
    static View connectedFriendsTab() throws Exception {
        View tab = ContactScreensTest.friendsTab();
        // Messages sent before the account is connected might not reach its store, so the test
        // waits until the IM cloud reports the connection.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ImCloud.getInstance().isConnected(AppCredentials.getAppKey(), "38_zhangsan");
            }
        });
        return tab;
    }

    /** Sends a text from one account to another through the IM cloud. */
    static void send(String from, String to, String text, String userData) {
        // The sender logs in with a receiver that ignores everything; it only has to be logged in
        // to send.
        ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), from,
                new ImCloud.Receiver() {
                    @Override
                    public void onMessage(String json) {
                    }
                });
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", 1);
        msg.addProperty("msgReceiver", to);
        // The content is Base64 without line breaks, so the encoded text fits in one JSON string
        // value.
        msg.addProperty("msgContent", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
        if (userData != null) {
            // msgDomain is only added when userData is given; friend requests use it for the
            // requester's id and greeting.
            msg.addProperty("msgDomain", Base64.encodeToString(userData.getBytes(), Base64.NO_WRAP));
        }
        ImCloud.getInstance().send(AppCredentials.getAppKey(), from, msg.toString());
    }

    static void waitForRows(final String sql, final int count) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The query runs again on each poll, and the finally block closes the cursor even
                // when getCount throws.
                Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(sql, null);
                try {
                    return cursor.getCount() == count;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    static void clickRow(ListView list, int position) {
        // The row view is built fresh from the adapter, so rows that are not on screen can be
        // clicked; the id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void friendsTabSearchFindsChatMessagesAndOpensTheChat() throws Exception {
        View tab = connectedFriendsTab();
        send("38_lisi", "38_zhangsan", "晚饭吃什么", null);
        send("38_lisi", "38_zhangsan", "好的", null);
        send("38_lisi", "38_zhangsan", "晚饭六点见", null);
        // All three messages must be stored before searching, since the search reads the local
        // message table.
        waitForRows("select * from im_message", 3);

        EditText search = (EditText) tab.findViewById(R.id.search_contact_et);
        search.setText("晚饭");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BaseSearchActivity results = AppTestSupport.nextActivity(BaseSearchActivity.class);
        // Two of the three messages contain 晚饭, which gives the single row for the sender with
        // 2条相关聊天记录.
        assertEquals(Arrays.asList("李四", "2条相关聊天记录"),
                AppTestSupport.visibleTexts(results.getWindow().getDecorView()));

        clickRow((ListView) results.findViewById(R.id.searcha_result_message_rv), 0);
        ShowSearchTextActivity messages = AppTestSupport.nextActivity(ShowSearchTextActivity.class);
        // The matching messages are listed newest first, each under the sender's name.
        assertEquals(Arrays.asList("搜索消息", "李四", "晚饭六点见", "李四", "晚饭吃什么"),
                AppTestSupport.visibleTexts(messages.getWindow().getDecorView()));

        clickRow((ListView) messages.findViewById(R.id.searcha_result_text_lv), 1);
        // The chat is opened for the sender's account, taken from the EXTRA_SESSION_ID of the next
        // started intent.
        assertEquals("38_lisi", Shadows.shadowOf(messages).getNextStartedActivity()
                .getStringExtra(ChattingActivity.EXTRA_SESSION_ID));
    }

    /** 38_lisi's 好友 tab, connected, with a friend request from 39_wangwu (not a friend) stored. */
    static View friendsTabWithRequest() throws Exception {
        LauncherActivity launcher = UserInfoFragmentTest.startInMyTab("38_lisi", "654321", "tok-lisi");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ImCloud.getInstance().isConnected(AppCredentials.getAppKey(), "38_lisi");
            }
        });
        // The message text is the friend-request prefix alone; userData carries the requester's id
        // followed by the greeting, which shows up as the request's message.
        send("39_wangwu", "38_lisi", StringUtils.FRIEND_REQUEST_PREFIX, "39_wangwu我是王五");
        // The request has to be stored before the tab opens, so the 新的朋友 list shows it on its
        // first load.
        waitForRows("select * from new_friend where nickName = '王五'", 1);
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.bottom_layout), "好友");
        View tab = launcher.findViewById(R.id.tab_content);
        UserInfoFragmentTest.waitForText(tab, "新的朋友");
        return tab;
    }

    static void waitForContact(final String friendName) throws Exception {
        // The friend name is pasted straight into the SQL, so a name with a quote would break the
        // query.
        waitForRows("select * from contacts where friendName = '" + friendName + "' and userName = '38_lisi'", 1);
    }

    @Test
    public void moreResultsListTheContactsMatchingTheTypedTextAndOpenOne() throws Exception {
        ContactScreensTest.friendsTab();
        ShowMoreDataActivity more = Robolectric.buildActivity(ShowMoreDataActivity.class).setup().get();
        ((EditText) more.findViewById(R.id.search_flite)).setText("王");
        ListView list = (ListView) more.findViewById(R.id.searcha_result_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", ((ECContacts) list.getAdapter().getItem(0)).getNickname());

        Shadows.shadowOf(list).performItemClick(0);
        ContactInfoActivity info = AppTestSupport.nextActivity(ContactInfoActivity.class);
        assertEquals("39_wangwu", info.getIntent().getStringExtra("contactUserName"));
    }

    @Test
    public void newFriendsListAcceptsARequest() throws Exception {
        View tab = friendsTabWithRequest();
        UserInfoFragmentTest.clickText(tab, "新的朋友");
        NewFriendActivity list = AppTestSupport.nextActivity(NewFriendActivity.class);
        assertEquals(Arrays.asList("新的朋友", "搜索", "王五", "我是王五", "接受"),
                AppTestSupport.visibleTexts(list.getWindow().getDecorView()));

        ((ListView) list.findViewById(R.id.lvID)).getChildAt(1).findViewById(R.id.add_stateID).performClick();
        waitForContact("39_wangwu");
        // The accept screen closes only after the contact is stored and the success toast has been
        // shown.
        ContactScreensTest.waitFinished(list);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("38_zhangsan", "39_wangwu"), backend.friendNames("38_lisi"));
        // isAgree 1 marks an accepted request; the tests below use 0 for one still waiting and 2
        // for a refused one.
        waitForRows("select * from new_friend where isAgree = 1", 1);
    }

    @Test
    public void acceptingWhileTheBackendIsDownKeepsTheRequestWaiting() throws Exception {
        View tab = friendsTabWithRequest();
        UserInfoFragmentTest.clickText(tab, "新的朋友");
        NewFriendActivity list = AppTestSupport.nextActivity(NewFriendActivity.class);
        // Port 1 on the loopback address makes the accept request fail before it reaches any
        // backend.
        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, "http://127.0.0.1:1", true);
        ((ListView) list.findViewById(R.id.lvID)).getChildAt(1).findViewById(R.id.add_stateID).performClick();
        AppTestSupport.waitForToast("网络异常或访问出错");
        // After the failure the progress dialog is gone and the screen stays open with the request
        // still waiting.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(list.isFinishing());
        waitForRows("select * from new_friend where isAgree = 0", 1);
    }

    @Test
    public void newFriendSearchOpensTheRequestWhichIsAcceptedOrRefused() throws Exception {
        View tab = friendsTabWithRequest();
        UserInfoFragmentTest.clickText(tab, "新的朋友");
        NewFriendActivity list = AppTestSupport.nextActivity(NewFriendActivity.class);
        clickRow((ListView) list.findViewById(R.id.lvID), 0);
        EditConfigureActivity search = AppTestSupport.nextActivity(EditConfigureActivity.class);
        ((EditText) search.findViewById(R.id.content)).setText("王");
        UserInfoFragmentTest.waitForText(search.getWindow().getDecorView(), "王五");
        assertEquals(Arrays.asList("搜索新朋友", "王", "王五", "我是王五"),
                AppTestSupport.visibleTexts(search.getWindow().getDecorView()));

        clickRow((ListView) search.findViewById(R.id.lv_search_new_friend), 0);
        NewFriendInfoActivity info = AppTestSupport.nextActivity(NewFriendInfoActivity.class);
        info.findViewById(R.id.unAgree_add_fragmendID).performClick();
        // Refusing changes only the local request; the backend friend list stays as it was.
        waitForRows("select * from new_friend where isAgree = 2", 1);
        assertEquals(Arrays.asList("38_zhangsan"), backend.friendNames("38_lisi"));

        // The search list is still on screen, so the same request opens again to be accepted this
        // time.
        clickRow((ListView) search.findViewById(R.id.lv_search_new_friend), 0);
        info = AppTestSupport.nextActivity(NewFriendInfoActivity.class);
        info.findViewById(R.id.agree_add_fragmendID).performClick();
        waitForContact("39_wangwu");
        ContactScreensTest.waitFinished(info);
        // Accepting from the info screen also finishes the 新的朋友 list behind it.
        assertTrue(list.isFinishing());
        assertEquals(Arrays.asList("38_zhangsan", "39_wangwu"), backend.friendNames("38_lisi"));
    }

    @Test
    public void addFriendSearchesTheBackendAndOpensTheUserFound() throws Exception {
        View tab = friendsTabWithRequest();
        UserInfoFragmentTest.clickText(tab, "添加好友");
        SearchFriendActivity add = AppTestSupport.nextActivity(SearchFriendActivity.class);
        add.findViewById(R.id.edittext).performClick();
        EditConfigureActivity search = AppTestSupport.nextActivity(EditConfigureActivity.class);
        ((EditText) search.findViewById(R.id.content)).setText("13800000043");
        search.findViewById(R.id.text_right).performClick();
        AddFriendActivity user = AppTestSupport.nextActivity(AddFriendActivity.class);
        // A number that matches opens the found user's screen with that user passed as the
        // "newfriend" parcelable.
        assertEquals("38_zhaoliu", ((ECContacts) user.getIntent().getParcelableExtra("newfriend")).getFriendname());

        ((EditText) search.findViewById(R.id.content)).setText("nobody");
        search.findViewById(R.id.text_right).performClick();
        // A keyword with no match stays on the search screen and only raises a toast.
        AppTestSupport.waitForToast("没有找到该用户");
    }

    @Test
    public void searchFieldHoldsTwentyUnitsWithAsciiCountingHalf() {
        EditConfigureActivity search = Robolectric.buildActivity(EditConfigureActivity.class,
                new Intent().putExtra("edit_title", "搜索新朋友").putExtra("search_status", 1)).setup().get();
        EditText field = (EditText) search.findViewById(R.id.content);
        // Replacing a selection gives its room back: 19 units less 5 plus 1.
        field.setText("一二三四五六七八九十一二三四五六七八九");
        field.getText().replace(0, 5, "字");
        assertEquals("字六七八九十一二三四五六七八九", field.getText().toString());

        // 39 ASCII chars make 19.5 units: one more ASCII char fills the 20, a Chinese one does not fit.
        field.setText("");
        // 41 appends are tried: 40 ASCII chars fill the 20 units, and the 41st is refused.
        for (int i = 0; i < 41; i++) {
            field.append("a");
        }
        assertEquals(40, field.length());
        field.getText().delete(39, 40);
        field.append("字");
        assertEquals(39, field.length());
        // The toast is posted to the main looper, so it only shows once the looper is idled.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("超过最大限制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactPickerLeavesMembersOutAndReturnsThoseCheckedThroughTheSearch() throws Exception {
        ContactScreensTest.friendsTab();
        // As GroupInfoActivity's add-member tile starts it.
        MobileContactActivity_Select picker = Robolectric.buildActivity(MobileContactActivity_Select.class,
                new Intent().putExtra("group_id", "g8001").putExtra("select_type", false)).setup().get();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.explistview);
        // 38_lisi is a member of g8001 already and can't be picked.
        list.expandGroup(2);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        assertEquals("确定(0)", ContactScreensTest.text(picker, R.id.text_right));

        picker.findViewById(R.id.contact_layout_search).performClick();
        Intent started = Shadows.shadowOf(picker).getNextStartedActivity();
        // The search screen is built from the intent the picker started, so it keeps the extras
        // the picker set.
        EditConfigureActivity search = Robolectric.buildActivity(EditConfigureActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.content)).setText("赵");
        UserInfoFragmentTest.waitForText(search.getWindow().getDecorView(), "赵六");
        clickRow((ListView) search.findViewById(R.id.lv_search_new_friend), 0);
        // Robolectric does not return results between activities by itself, so the search screen's
        // result is handed to the picker by hand.
        Shadows.shadowOf(picker).receiveResult(started, Activity.RESULT_OK,
                Shadows.shadowOf(search).getResultIntent());
        assertEquals("确定(1)", ContactScreensTest.text(picker, R.id.text_right));

        picker.findViewById(R.id.text_right).performClick();
        // The confirm button returns the checked contacts under "Select_Conv_User", holding only
        // the one picked through the search.
        ArrayList<ECContacts> picked = Shadows.shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra("Select_Conv_User");
        assertEquals(1, picked.size());
        assertEquals("38_zhaoliu", picked.get(0).getFriendname());
    }

    static EditConfigureActivity searchScreen(int status, String keyword) {
        // The status extra chooses the search: 3 lists chat sessions, 4 news, 6 goods, and 1 new
        // friends in the length test.
        EditConfigureActivity search = Robolectric.buildActivity(EditConfigureActivity.class,
                new Intent().putExtra("edit_title", "搜索").putExtra("search_status", status)).setup().get();
        ((EditText) search.findViewById(R.id.content)).setText(keyword);
        return search;
    }

    @Test
    public void chatSearchShowsTheSessionsAndOpensTheChat() throws Exception {
        connectedFriendsTab();
        send("38_lisi", "38_zhangsan", "晚饭吃什么", null);
        waitForRows("select * from im_thread", 1);
        // Status 3 matches sessions by the contact name and shows each one's last message.
        EditConfigureActivity search = searchScreen(3, "李");
        UserInfoFragmentTest.waitForText(search.getWindow().getDecorView(), "晚饭吃什么");
        assertEquals(Arrays.asList("搜索", "李", "李四", "晚饭吃什么"),
                AppTestSupport.visibleTexts(search.getWindow().getDecorView()));
        clickRow((ListView) search.findViewById(R.id.lv_search_new_friend), 0);
        assertEquals("38_lisi", Shadows.shadowOf(search).getNextStartedActivity()
                .getStringExtra(ChattingActivity.EXTRA_SESSION_ID));
    }

    @Test
    public void newsAndGoodsSearchesListTheBackendsFindsAndOpenTheirPages() throws Exception {
        connectedFriendsTab();
        EditConfigureActivity news = searchScreen(4, "创新");
        // News and goods searches only run on the right button, not on typing.
        news.findViewById(R.id.text_right).performClick();
        UserInfoFragmentTest.waitForText(news.getWindow().getDecorView(), "公司荣获年度创新企业称号");
        clickRow((ListView) news.findViewById(R.id.lv_search_new_friend), 0);
        Intent page = Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(WebAboutActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL is built with the app's own format and the found id, so it follows any
        // change to that format.
        assertEquals(String.format(ApiUrls.newsDetailUrl(), "1"), page.getStringExtra("linkUrl"));

        EditConfigureActivity goods = searchScreen(6, "龙井");
        goods.findViewById(R.id.text_right).performClick();
        UserInfoFragmentTest.waitForText(goods.getWindow().getDecorView(), "西湖龙井 250g");
        clickRow((ListView) goods.findViewById(R.id.lv_search_new_friend), 0);
        assertEquals(String.format(ApiUrls.goodsDetailUrlFormat(), "101"),
                Shadows.shadowOf(goods).getNextStartedActivity().getStringExtra("linkUrl"));

        ((EditText) goods.findViewById(R.id.content)).setText("咖啡");
        goods.findViewById(R.id.text_right).performClick();
        // A goods keyword with no match gives the 没有数据 toast rather than an empty list.
        AppTestSupport.waitForToast("没有数据");
    }

    @Test
    public void newsAndGoodsSearchesTellOfAnAnswerThatBreaksOff() throws Exception {
        // A server whose answers break off after their headers.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        // Only the status line and the chunked header are sent; shutting down
                        // output then ends the body before its first chunk.
                        socket.getOutputStream().write(
                                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes("UTF-8"));
                        socket.shutdownOutput();
                        // The request is read until the client closes its side, so the socket is
                        // not closed under the app while it is still sending.
                        while (socket.getInputStream().read(new byte[1024]) != -1) {
                        }
                        // The loop then takes the next connection, so both searches get the same
                        // broken answer.
                        socket.close();
                    }
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }
        }.start();
        try {
            PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, "http://127.0.0.1:" + server.getLocalPort(), true);
            searchScreen(4, "创新").findViewById(R.id.text_right).performClick();
            AppTestSupport.waitForToast("网络异常或访问出错");
            ShadowToast.reset();
            searchScreen(6, "龙井").findViewById(R.id.text_right).performClick();
            AppTestSupport.waitForToast("网络异常或访问出错");
        } finally {
            // Closing the server socket makes accept throw, which ends the thread through the
            // catch above.
            server.close();
        }
    }
}
