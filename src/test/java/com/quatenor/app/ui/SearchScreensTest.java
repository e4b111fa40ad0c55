package com.quatenor.app.ui;

import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quatenor.app.AppTestSupport;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.ui.chatting.ChattingActivity;
import com.quatenor.backend.BackendServer;
import com.yuntongxun.cloud.ImCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
        AccountHelper.setClientUser(null);
        for (String user : new String[]{"38_zhangsan", "38_lisi", "39_wangwu", "38_zhaoliu"}) {
            ImCloud.getInstance().logout(AppCredentials.getAppKey(), user);
            ImCloud.getInstance().takeQueued(AppCredentials.getAppKey(), user);
        }
    }

    /** The 好友 tab once 38_zhangsan is also connected to the IM cloud. */
    static View connectedFriendsTab() throws Exception {
        View tab = ContactScreensTest.friendsTab();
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
        ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), from,
                new ImCloud.Receiver() {
                    @Override
                    public void onMessage(String json) {
                    }
                });
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", 1);
        msg.addProperty("msgReceiver", to);
        msg.addProperty("msgContent", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
        if (userData != null) {
            msg.addProperty("msgDomain", Base64.encodeToString(userData.getBytes(), Base64.NO_WRAP));
        }
        ImCloud.getInstance().send(AppCredentials.getAppKey(), from, msg.toString());
    }

    static void waitForRows(final String sql, final int count) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void friendsTabSearchFindsChatMessagesAndOpensTheChat() throws Exception {
        View tab = connectedFriendsTab();
        send("38_lisi", "38_zhangsan", "晚饭吃什么", null);
        send("38_lisi", "38_zhangsan", "好的", null);
        send("38_lisi", "38_zhangsan", "晚饭六点见", null);
        waitForRows("select * from im_message", 3);

        EditText search = (EditText) tab.findViewById(R.id.search_contact_et);
        search.setText("晚饭");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BaseSearchActivity results = AppTestSupport.nextActivity(BaseSearchActivity.class);
        assertEquals(Arrays.asList("李四", "2条相关聊天记录"),
                AppTestSupport.visibleTexts(results.getWindow().getDecorView()));

        clickRow((ListView) results.findViewById(R.id.searcha_result_message_rv), 0);
        ShowSearchTextActivity messages = AppTestSupport.nextActivity(ShowSearchTextActivity.class);
        assertEquals(Arrays.asList("搜索消息", "李四", "晚饭六点见", "李四", "晚饭吃什么"),
                AppTestSupport.visibleTexts(messages.getWindow().getDecorView()));

        clickRow((ListView) messages.findViewById(R.id.searcha_result_text_lv), 1);
        assertEquals("38_lisi", Shadows.shadowOf(messages).getNextStartedActivity()
                .getStringExtra(ChattingActivity.EXTRA_SESSION_ID));
    }
}
