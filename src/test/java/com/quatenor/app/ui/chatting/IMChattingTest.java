/*
 * Runs the app logged in as one account while other accounts log in to ImCloud directly, send JSON
 * messages through it, and collect what they receive in inbox. The tests then check the local
 * tables im_thread, im_message, new_friend, contacts and system_notice, as well as the
 * notifications, the chat list and the chat screen. A typical test starts the app with startApp,
 * which waits until the cloud reports that account connected, then connects the other party and
 * sends. Results are polled with AppTestSupport.waitFor because delivery and storage complete
 * after the calls return. tearDown logs every account used here in and out again so queued
 * messages don't leak into the next test.
 */
package com.quatenor.app.ui.chatting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.ui.AddFriendActivity;
import com.quatenor.app.ui.ConversationListActivity;
import com.quatenor.app.ui.LauncherActivity;
import com.quatenor.app.ui.NoticeInfoActivity;
import com.quatenor.app.ui.SystemmessageActivity;
import com.quatenor.app.ui.UserInfoFragmentTest;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.backend.BackendServer;
import com.yuntongxun.cloud.ImCloud;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.core.ECSdkCore;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * IM messages and friend requests from the app's start, with the other party talking to the IM
 * cloud stand-in directly.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChattingTest {

    private BackendServer backend;
    /** push JSON the other parties received */
    private final List<String> inbox = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
        // The SDK's last callbacks may have read the stored user again.
        AccountHelper.setClientUser(null);
        // Every account the tests use is listed, including ones only ever sent to, because
        // messages to an account that is not logged in stay queued.
        clearQueues("38_zhangsan", "38_lisi", "39_wangwu", "38_zhaoliu", "39_38fule");
    }

    /** Logs the accounts out of the cloud, emptying the queues that wait for their next login. */
    public static void clearQueues(String... users) {
        for (String user : users) {
            // Logging in first matters: asked while the account is offline, takeQueued returns
            // nothing and keeps the queue, as messagesToAnOfflineUserArriveAtTheNextLogin shows.
            ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), user,
                    new ImCloud.Receiver() {
                        @Override
                        public void onMessage(String json) {
                        }
                    });
            ImCloud.getInstance().takeQueued(AppCredentials.getAppKey(), user);
            ImCloud.getInstance().logout(AppCredentials.getAppKey(), user);
        }
    }

    /** Logs the account in to the cloud; what it receives goes to the inbox. */
    private void connect(String user) {
        // JUnit 4 builds a new test instance per test, so inbox starts empty each time. Every
        // account connected here appends to the same list, so tests check its total size and
        // order.
        ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), user,
                new ImCloud.Receiver() {
                    @Override
                    public void onMessage(String json) {
                        inbox.add(json);
                    }
                });
    }

    /** Sends the text as the account, which the cloud has logged in; @return the cloud's answer */
    public static String send(String from, String to, String text, String userData) {
        // Builds the cloud's message JSON: msgType 1 for text, content as Base64 without line
        // breaks, and msgDomain only when userData is given, also Base64.
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", 1);
        msg.addProperty("msgReceiver", to);
        msg.addProperty("msgContent", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
        if (userData != null) {
            msg.addProperty("msgDomain", Base64.encodeToString(userData.getBytes(), Base64.NO_WRAP));
        }
        return ImCloud.getInstance().send(AppCredentials.getAppKey(), from, msg.toString());
    }

    private static String text(String json) {
        JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
        // Reverses send's encoding; Base64.DEFAULT decoding accepts the NO_WRAP form.
        return new String(Base64.decode(msg.get("msgContent").getAsString(), Base64.DEFAULT));
    }

    private static LauncherActivity startApp(final String user, String password, String token) throws Exception {
        LauncherActivity launcher = UserInfoFragmentTest.startInMyTab(user, password, token);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the cloud connection lets messages sent afterwards be delivered live
                // instead of queued for the next login.
                return ImCloud.getInstance().isConnected(AppCredentials.getAppKey(), user);
            }
        });
        return launcher;
    }

    /** The session's last text and unread count, or null. */
    private static String thread(String sessionId) {
        // Two queries on the same session give text/unreadCount, for example 你好/1 for one unread
        // message, or null when the session has no thread yet.
        String text = query("select text from im_thread where sessionId = ?", sessionId);
        return text == null ? null : text + "/" + query("select unreadCount from im_thread where sessionId = ?",
                sessionId);
    }

    private static void waitForThread(final String sessionId) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thread(sessionId) != null;
            }
        });
    }

    private static String query(String sql, String arg) {
        // Queries the app's own database through ContactSqlManager. Returns the first column of
        // the first row as a string, or null when there is no row, and closes the cursor even if
        // reading throws.
        Cursor cursor = ContactSqlManager.getInstance().getDatabase().rawQuery(sql, new String[]{arg});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Opens what the newest notification opens. */
    private static Intent tapNotification() {
        NotificationManager manager = (NotificationManager) ECApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The last notification in the list is taken as the newest. Its contentIntent's saved
        // Intent is returned unsent, so the test builds the target activity itself.
        List<android.app.Notification> all = Shadows.shadowOf(manager).getAllNotifications();
        return Shadows.shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void aContactsMessageIsStoredNotifiedAndAnsweredInTheChat() throws Exception {
        startApp("38_zhangsan", "123456", "tok-zhangsan");
        connect("38_lisi");
        send("38_lisi", "38_zhangsan", "你好", null);
        waitForThread("38_lisi");
        // One unread message after receipt; opening the chat from the notification must bring
        // unreadCount down to 0.
        assertEquals("你好/1", thread("38_lisi"));

        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, tapNotification()).setup().get();
        assertTrue(AppTestSupport.visibleTexts(chat.findViewById(R.id.chatting_history_lv)).contains("你好"));
        assertEquals("你好/0", thread("38_lisi"));
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText("在的");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.size() == 1;
            }
        });
        assertEquals("在的", text(inbox.get(0)));
        ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        // Item 0 is the received text and item 1 the reply, which the adapter shows with the 我：
        // prefix.
        assertEquals("我：在的", history.getAdapter().getItem(1));
    }

    /** Opens the chat list from the 好友 tab. */
    private static ActivityController<ConversationListActivity> openChatList(LauncherActivity launcher) throws Exception {
        // The 好友 tab shows a 消息 entry once loaded. Clicking it only records the start of
        // ConversationListActivity, so the recorded intent is built and set up here.
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.bottom_layout), "好友");
        UserInfoFragmentTest.waitForText(launcher.findViewById(R.id.tab_content), "消息");
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.tab_content), "消息");
        return Robolectric.buildActivity(ConversationListActivity.class,
                Shadows.shadowOf(ECApplication.getInstance()).getNextStartedActivity()).setup();
    }

    /** Waits until the chat list's first row shows the text, or no longer shows it. */
    private static List<String> firstRow(ConversationListActivity list, final String text, final boolean shown)
            throws Exception {
        final ListView rows = (ListView) list.findViewById(R.id.conversation_lv);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With shown false this waits until the first row no longer contains the text, for
                // example the unread count 1 disappearing after the chat was read.
                return rows.getChildCount() > 0
                        && AppTestSupport.visibleTexts(rows.getChildAt(0)).contains(text) == shown;
            }
        });
        return AppTestSupport.visibleTexts(rows.getChildAt(0));
    }

    @Test
    public void theChatListShowsAReceivedMessageWithItsCountAndOpensItsChat() throws Exception {
        ActivityController<ConversationListActivity> controller = openChatList(
                startApp("38_zhangsan", "123456", "tok-zhangsan"));
        ConversationListActivity list = controller.get();
        connect("38_lisi");
        send("38_lisi", "38_zhangsan", "你好", null);
        List<String> row = firstRow(list, "你好", true);
        assertTrue(row.containsAll(Arrays.asList("1", "李四", "你好")));

        Shadows.shadowOf((ListView) list.findViewById(R.id.conversation_lv)).performItemClick(0);
        controller.pause();
        ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class,
                Shadows.shadowOf(ECApplication.getInstance()).getNextStartedActivity()).setup();
        // The chat must be opened on the sender's session id, 38_lisi.
        assertEquals("38_lisi", chat.getIntent().getStringExtra(ChattingActivity.EXTRA_SESSION_ID));
        assertTrue(AppTestSupport.visibleTexts(chat.get().findViewById(R.id.chatting_history_lv)).contains("你好"));
        chat.pause().stop().destroy();
        controller.resume();
        // After returning, the row still shows the text but no longer the unread count 1.
        assertTrue(firstRow(list, "1", false).contains("你好"));
    }

    @Test
    public void theChatListsSystemNoticeRowOpensTheNotices() throws Exception {
        ActivityController<ConversationListActivity> controller = openChatList(
                startApp("38_zhangsan", "123456", "tok-zhangsan"));
        ConversationListActivity list = controller.get();
        connect("39_38fule");
        // The title-and-type JSON is Base64-encoded here and again by send, so msgDomain carries
        // it encoded twice.
        String json = "{\"title\":\"欢迎使用\",\"type\":1}";
        send("39_38fule", "38_zhangsan", "会员服务已开通", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        // A message from 39_38fule with this user data is listed as a 系统消息 row titled by the
        // JSON's title, with avatar_prospect_iv visible.
        assertTrue(firstRow(list, "欢迎使用", true).contains("系统消息"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.avatar_prospect_iv).getVisibility());

        Shadows.shadowOf((ListView) list.findViewById(R.id.conversation_lv)).performItemClick(0);
        assertEquals(SystemmessageActivity.class.getName(), Shadows.shadowOf(ECApplication.getInstance())
                .getNextStartedActivity().getComponent().getClassName());
        // After opening the notices, pausing and resuming the list must hide avatar_prospect_iv.
        // It is polled because the change does not happen during resume itself.
        controller.pause().resume();
        final View prospect = list.findViewById(R.id.avatar_prospect_iv);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prospect.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void aRowWhoseTextStartsAsAFriendRequestShowsNoOtherChat() throws Exception {
        ActivityController<ConversationListActivity> controller = openChatList(
                startApp("38_zhangsan", "123456", "tok-zhangsan"));
        // Waits for the start-up sync to store g8001 before anything is sent to it.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GroupDao.getGroup("g8001") != null;
            }
        });
        connect("38_lisi");
        send("38_lisi", "38_zhangsan", "你好", null);
        firstRow(controller.get(), "你好", true);
        // A text starting with FRIEND_REQUEST_PREFIX is sent to the group after 38_lisi's private
        // chat. Once its thread exists, the first row must lose 李四 and show no text at all.
        send("38_lisi", "g8001", StringUtils.FRIEND_REQUEST_PREFIX + "的人多吗", null);
        waitForThread("g8001");
        assertTrue(firstRow(controller.get(), "李四", false).isEmpty());
    }

    @Test
    public void aPrivateGroupsRowIsNamedByItsMembersNicknames() throws Exception {
        LauncherActivity launcher = startApp("38_zhangsan", "123456", "tok-zhangsan");
        // Waits until 39_wangwu is a contact so both members' nicknames are available when the row
        // is drawn.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactSqlManager.contactExists("39_wangwu") == 1;
            }
        });
        MyEcGroup group = new MyEcGroup();
        group.setGroupId("g8001");
        // A group named by a member id plus IMChattingHelper.GROUP_SUFFIX gets a row titled by its
        // members' nicknames, 李四,王五. Its preview is the sender id without 38_ followed by the
        // text, lisi: 开会.
        group.setName("38_lisi" + IMChattingHelper.GROUP_SUFFIX);
        GroupDao.saveGroup(group);
        for (String name : new String[]{"38_lisi", "39_wangwu"}) {
            MyGroupMember member = new MyGroupMember();
            member.setBelong("g8001");
            member.setName(name);
            GroupMemberSqlManager.insertOrUpdateMember(member);
        }
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId("m8001");
        msg.setSessionId("g8001");
        msg.setFrom("38_lisi");
        msg.setBody(new ECTextMessageBody("开会"));
        // The message is written straight to the database with no cloud delivery, so only the chat
        // list's reading of it is exercised.
        MessageSqlManager.saveMessage(msg, ECMessage.Direction.RECEIVE.ordinal());

        List<String> row = firstRow(openChatList(launcher).get(), "李四,王五", true);
        assertTrue(row.contains("lisi: 开会"));
    }

    @Test
    public void aGroupMessageReachesEachOtherMemberAndShowsInTheGroupChat() throws Exception {
        LauncherActivity launcher = startApp("38_zhangsan", "123456", "tok-zhangsan");
        connect("38_lisi");
        // false opens the chat as a group session, and the app's own send must reach 38_lisi's
        // inbox.
        AccountHelper.startChat(launcher, "g8001", "销售一组", false);
        ChattingActivity chat = AppTestSupport.nextActivity(ChattingActivity.class);
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText("开会了");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.size() == 1;
            }
        });
        assertEquals("开会了", text(inbox.get(0)));
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        // History index 0 is this device's message. The other member's reply becomes index 1
        // without the 我： prefix, and its sender is stored in im_message.
        assertEquals("我：开会了", history.getAdapter().getItem(0));

        send("38_lisi", "g8001", "收到", null);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == 2;
            }
        });
        assertEquals("收到", history.getAdapter().getItem(1));
        assertEquals("38_lisi", query("select sender from im_message where text = ?", "收到"));
        // The member who was offline gets both at the next login.
        connect("39_wangwu");
        // 39_wangwu was offline for both messages, so after its login its queue holds two, the
        // second from 38_lisi.
        List<String> queued = ImCloud.getInstance().takeQueued(AppCredentials.getAppKey(), "39_wangwu");
        assertEquals(2, queued.size());
        assertTrue(queued.get(1).contains("\"msgSender\":\"38_lisi\""));
    }

    @Test
    public void aGroupMessagesNotificationIsTitledWithTheGroupAndOpensTheGroupChat() throws Exception {
        startApp("38_zhangsan", "123456", "tok-zhangsan");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GroupDao.getGroup("g8001") != null;
            }
        });
        connect("38_lisi");
        send("38_lisi", "g8001", "下午开会", null);
        waitForThread("g8001");
        Intent intent = tapNotification();
        // The title comes from the stored group's name. EXTRA_SINGLE is read with default true, so
        // false shows the intent marks a group chat.
        assertEquals("销售一组", intent.getStringExtra(ChattingActivity.EXTRA_NICKNAME));
        assertFalse(intent.getBooleanExtra(ChattingActivity.EXTRA_SINGLE, true));
    }

    @Test
    public void groupMessagesSentWhileOfflineArriveFromFriendsAndOthers() throws Exception {
        connect("39_wangwu");
        connect("38_zhangsan");
        // Both messages reach g8001 before 38_lisi starts the app, one from 39_wangwu and one from
        // 38_zhangsan; both must be stored with their own senders.
        send("39_wangwu", "g8001", "王五的消息", null);
        send("38_zhangsan", "g8001", "张三的消息", null);
        startApp("38_lisi", "654321", "tok-lisi");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageSqlManager.getMessages("g8001").size() == 2;
            }
        });
        assertEquals("39_wangwu", query("select sender from im_message where text = ?", "王五的消息"));
    }

    @Test
    public void theChatSendsAPickedImageAndSendsAFailedMessageAgain() throws Exception {
        LauncherActivity launcher = startApp("38_zhangsan", "123456", "tok-zhangsan");
        connect("38_lisi");
        AccountHelper.startChat(launcher, "38_lisi", "李四", true);
        ActivityController<ChattingActivity> screen = Robolectric.buildActivity(ChattingActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
        ChattingActivity chat = screen.get();
        // The image button starts a picker for a result, which is delivered by hand below with the
        // file's Uri as data.
        chat.findViewById(R.id.chatting_image_btn).performClick();
        File picture = new File(chat.getCacheDir(), "picked.png");
        // A 400 by 300 PNG written to the cache directory is what the picker returns.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        ShadowActivity shadow = Shadows.shadowOf(chat);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.size() == 1;
            }
        });
        String thumbnail = JsonParser.parseString(inbox.get(0)).getAsJsonObject().get("msgFileUrl").getAsString();
        // The message carries the thumbnail URL ending in _thum; removing those 5 characters gives
        // the full file, whose bytes must equal the picked file. The thumbnail must be 200 pixels
        // wide, half of 400.
        assertTrue(thumbnail.endsWith("_thum"));
        byte[] image = ImCloud.getInstance().getFile(thumbnail.substring(0, thumbnail.length() - 5));
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), image));
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(ImCloud.getInstance().getFile(thumbnail))).getWidth());

        // The connection drops: a text fails, and once it is back a tap sends it again.
        ImCloud.getInstance().logout(AppCredentials.getAppKey(), "38_zhangsan");
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText("收到吗");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A failed send shows the text plus （发送失败） at index 1, after the image at index 0.
                return "我：收到吗（发送失败）".equals(history.getAdapter().getItem(1));
            }
        });
        // 38_zhangsan is logged back in, and clicking row 1 resends. Success drops the failed
        // label and adds a second inbox entry.
        connect("38_zhangsan");
        history.performItemClick(null, 1, 1);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.size() == 2 && "我：收到吗".equals(history.getAdapter().getItem(1));
            }
        });
        assertEquals("收到吗", text(inbox.get(1)));
        assertEquals("我：[图片]", history.getAdapter().getItem(0));
        // Closed, so that 李四's later messages are unread again.
        screen.pause();
    }

    @Test
    public void messagesToAnOfflineUserArriveAtTheNextLogin() throws Exception {
        connect("38_lisi");
        // The cloud answers code 200 although 38_zhangsan is offline, since the message is queued
        // for its next login.
        assertTrue(send("38_lisi", "38_zhangsan", "离线消息", null).contains("\"code\":200"));
        // Asked for while the account is offline, the queue gives nothing and stays.
        assertTrue(ImCloud.getInstance().takeQueued(AppCredentials.getAppKey(), "38_zhangsan").isEmpty());

        startApp("38_zhangsan", "123456", "tok-zhangsan");
        waitForThread("38_lisi");
        assertEquals("离线消息/1", thread("38_lisi"));
        // Any broadcast with SYNC_MESSAGE_ACTION sets synced, and |= keeps it true once found.
        boolean synced = false;
        for (Intent intent : Shadows.shadowOf(ECApplication.getInstance()).getBroadcastIntents()) {
            synced |= IMChattingHelper.SYNC_MESSAGE_ACTION.equals(intent.getAction());
        }
        assertTrue(synced);
        // The app's login took the queued message, so the queue is empty afterwards.
        assertTrue(ImCloud.getInstance().takeQueued(AppCredentials.getAppKey(), "38_zhangsan").isEmpty());
    }

    @Test
    public void nonContactsRequestIsKeptAndTheirTextIsAnsweredWithTheVerifyNotice() throws Exception {
        startApp("38_lisi", "654321", "tok-lisi");
        connect("39_wangwu");
        connect("38_zhaoliu");
        // The request's user data is the sender id followed by a note. The app keeps a new_friend
        // row with nickname 王五 and remark 我是王五, and opens no chat thread for it.
        send("39_wangwu", "38_lisi", StringUtils.FRIEND_REQUEST_PREFIX, "39_wangwu我是王五");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "王五".equals(query("select nickName from new_friend where userName = ?", "39_wangwu"));
            }
        });
        assertEquals("我是王五", query("select remark from new_friend where userName = ?", "39_wangwu"));

        // A plain text from 38_zhaoliu, who is not a contact, draws an automatic reply starting
        // with FRIEND_NOTICE_PREFIX; the request above produced no inbox entry, so the reply is
        // the first.
        send("38_zhaoliu", "38_lisi", "在吗", null);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.size() == 1;
            }
        });
        assertTrue(text(inbox.get(0)).startsWith(StringUtils.FRIEND_NOTICE_PREFIX));
        // A notice is not answered with another one, so two such clients don't bounce forever.
        send("38_zhaoliu", "38_lisi", StringUtils.FRIEND_NOTICE_PREFIX, null);
        // The thread for 38_zhaoliu appearing shows the notice was processed, so an inbox still at
        // 1 means no reply was sent.
        waitForThread("38_zhaoliu");
        assertEquals(1, inbox.size());
        assertEquals(null, thread("39_wangwu"));
    }

    @Test
    public void anAcceptedRequestStoresTheNewFriend() throws Exception {
        startApp("38_lisi", "654321", "tok-lisi");
        connect("39_wangwu");
        // A text of FRIEND_ACCEPT_PREFIX from 39_wangwu must add it to contacts with nickname 王五.
        send("39_wangwu", "38_lisi", StringUtils.FRIEND_ACCEPT_PREFIX, null);
        waitForThread("39_wangwu");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactSqlManager.contactExists("39_wangwu") == 1;
            }
        });
        assertEquals("王五", query("select nickname from contacts where friendName = ?", "39_wangwu"));
    }

    @Test
    public void addFriendSendsTheRequestWithTheNote() throws Exception {
        startApp("38_lisi", "654321", "tok-lisi");
        connect("39_wangwu");
        ECContacts wangwu = new ECContacts();
        wangwu.setFriendname("39_wangwu");
        wangwu.setNickname("王五");
        // The screen gets the account to add through the newfriend extra.
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(ECApplication.getInstance(), AddFriendActivity.class).putExtra("newfriend", wangwu))
                .setup().get();
        ((EditText) screen.findViewById(R.id.editText2)).setText("我是李四");
        screen.findViewById(R.id.bt_addfriend).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.size() == 1;
            }
        });
        // The request's text is exactly FRIEND_REQUEST_PREFIX. Its msgDomain is the sender's own
        // id 38_lisi followed by the note, the same format
        // nonContactsRequestIsKeptAndTheirTextIsAnsweredWithTheVerifyNotice sends in.
        assertEquals(StringUtils.FRIEND_REQUEST_PREFIX, text(inbox.get(0)));
        JsonObject request = JsonParser.parseString(inbox.get(0)).getAsJsonObject();
        assertEquals("38_lisi我是李四", new String(Base64.decode(request.get("msgDomain").getAsString(), Base64.DEFAULT)));
        AppTestSupport.waitForToast("等待对方验证");
        // After the waiting-for-verification toast the screen finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRequestToAnUnknownAccountFailsAndStays() throws Exception {
        startApp("38_lisi", "654321", "tok-lisi");
        ECContacts nobody = new ECContacts();
        nobody.setFriendname("38_nobody");
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(ECApplication.getInstance(), AddFriendActivity.class).putExtra("newfriend", nobody))
                .setup().get();
        screen.findViewById(R.id.bt_addfriend).performClick();
        // 38_nobody is unknown, so the add fails with a toast and the screen stays open for
        // another try.
        AppTestSupport.waitForToast("添加失败，请重新添加！！！");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSystemNoticeIsListedAndOpens() throws Exception {
        startApp("38_zhangsan", "123456", "tok-zhangsan");
        connect("39_38fule");
        String json = "{\"title\":\"欢迎使用\",\"type\":1}";
        send("39_38fule", "38_zhangsan", "会员服务已开通", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notice is stored in system_notice with the content as sent and the title
                // from the user-data JSON.
                return query("select title from system_notice where content = ?", "会员服务已开通") != null;
            }
        });
        SystemmessageActivity list = Robolectric.buildActivity(SystemmessageActivity.class, tapNotification())
                .setup().get();
        ListView listView = (ListView) list.findViewById(R.id.system_message_lv);
        assertEquals("欢迎使用", listView.getAdapter().getItem(0));
        Shadows.shadowOf(listView).performItemClick(0);
        NoticeInfoActivity notice = AppTestSupport.nextActivity(NoticeInfoActivity.class);
        List<String> texts = AppTestSupport.visibleTexts(notice.findViewById(R.id.tv_info_content).getRootView());
        assertTrue(texts.contains("欢迎使用"));
        // The notice page shows the title and the content indented by two full-width spaces.
        assertTrue(texts.contains("　　会员服务已开通"));
    }

    @Test
    public void aMessageWithoutSenderIsLeftOutAndTheNextIsStored() throws Exception {
        startApp("38_zhangsan", "123456", "tok-zhangsan");
        // A raw push with neither msgSender nor msgId reaches 38_zhangsan first. The next normal
        // message must still be stored with one unread.
        ImCloud.getInstance().notice("38_zhangsan", "{\"msgType\":1,\"msgReceiver\":\"38_zhangsan\",\"msgContent\":\"5Zyo5ZCX\"}");
        connect("38_lisi");
        send("38_lisi", "38_zhangsan", "你好", null);
        waitForThread("38_lisi");
        assertEquals("你好/1", thread("38_lisi"));
    }

    @Test
    public void pushMessagesWithoutIdOrSenderOrWithAnOddVideoSizeAreEachReceived() throws Exception {
        // Only OnReceivedMessage collects anything; the other callbacks are left empty, and
        // onGetOfflineMessage returns 0.
        AppTestSupport.sdkLogin("38_zhangsan");
        final List<ECMessage> received = new ArrayList<ECMessage>();
        ECSdkCore.getInstance().setOnChatReceiveListener(new OnChatReceiveListener() {
            @Override
            public void OnReceivedMessage(ECMessage msg) {
                received.add(msg);
            }

            @Override
            public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
            }

            @Override
            public void onReceiveOfflineMessage(List<ECMessage> msgs) {
            }

            @Override
            public void onReceiveOfflineMessageCompletion() {
            }

            @Override
            public void onReceiveDeskMessage(ECMessage message) {
            }

            @Override
            public void onReceiveMessageNotify(ECMessageNotify notify) {
            }

            @Override
            public int onGetOfflineMessage() {
                return 0;
            }

            @Override
            public void onOfflineMessageCount(int count) {
            }

            @Override
            public void onServicePersonVersion(int version) {
            }

            @Override
            public void onSoftVersion(String url, int size) {
            }
        });
        // The cloud's pushes as they come: without msgId, one also without msgSender.
        String push = "{\"msgType\":%d,%s\"msgReceiver\":\"38_zhangsan\",\"msgContent\":\"%s\"%s}";
        // The template takes the type, an optional sender field, the Base64 content and extra
        // fields. Two pushes come from 38_lisi, one has no sender, and the last is a type 3 video
        // whose size options give a height of 480.5.
        String lisi = "\"msgSender\":\"38_lisi\",";
        ImCloud.getInstance().notice("38_zhangsan", String.format(push, 1, lisi, "5L2g5aW9", ""));
        ImCloud.getInstance().notice("38_zhangsan", String.format(push, 1, lisi, "5Zyo5ZCX", ""));
        ImCloud.getInstance().notice("38_zhangsan", String.format(push, 1, "", "5Zyo5ZCX", ""));
        String sizes = Base64.encodeToString("{\"sizeH\":\"480.5\",\"sizeW\":\"640\"}".getBytes(), Base64.NO_WRAP);
        ImCloud.getInstance().notice("38_zhangsan", String.format(push, 3, lisi, "",
                ",\"msgFileUrl\":\"/files/1/v.mp4\",\"extOpts\":\"" + sizes + "\""));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 4;
            }
        });
        assertEquals("你好", ((ECTextMessageBody) received.get(0).getBody()).getMessage());
        // None of the pushes carries a msgId, yet the first two must get different ids. The
        // sessionId is the sender, and with no sender both getForm and getSessionId are null.
        assertNotEquals(received.get(0).getMsgId(), received.get(1).getMsgId());
        assertEquals("38_lisi", received.get(1).getSessionId());
        assertNull(received.get(2).getForm());
        assertNull(received.get(2).getSessionId());
        // The non-integer height does not stop the fourth push from arriving as a VIDEO message.
        assertEquals(ECMessage.Type.VIDEO, received.get(3).getType());
    }
}
