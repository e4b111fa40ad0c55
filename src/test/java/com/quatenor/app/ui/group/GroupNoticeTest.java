/*
 * Robolectric tests in which group requests made through ImCloudGroups become stored notices that
 * the logged-in account answers from the notice list. setUp and tearDown hand off to a
 * GroupScreensTest instance, so its backend and login helpers work here. waitForNotice polls
 * GroupNoticeDao until a notice of the given type, group and sender appears. tap then finds that
 * notice's row by id and clicks one of its buttons. Each test checks the result in ImCloudGroups,
 * in the backend group and in the local GroupDao.
 */
package com.quatenor.app.ui.group;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupNoticeDao;
import com.quatenor.app.ui.LauncherActivity;
import com.quatenor.app.ui.UserInfoFragmentTest;
import com.yuntongxun.cloud.ImCloudGroups;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Group notices from the app's start: another account's join request, or an invitation, reaches
 * the account as a stored notice, answered on the 群通知 screen (the chat list's group-notice row).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {

    /** Starts and stops the backend, and reads its groups. */
    private final GroupScreensTest screens = new GroupScreensTest();

    @Before
    public void setUp() throws Exception {
        // Must run before any logIn call, because the login helpers depend on the backend it
        // starts.
        screens.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test, so each test starts from a fresh backend.
        screens.tearDown();
    }

    /** Waits for the stored notice of the kind from the account in the group, and returns it. */
    private static GroupNoticeItem waitForNotice(final ECGroupNoticeMessage.Type type, final String groupId,
            final String from) throws Exception {
        // A one-element array lets the anonymous Callable hand its match back out, since captured
        // locals must be final.
        final GroupNoticeItem[] found = new GroupNoticeItem[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every poll rescans all stored notices, and when several match, the last one
                // returned by getNotices wins. The type is compared by ordinal because the item
                // stores it as an int.
                for (GroupNoticeItem item : GroupNoticeDao.getNotices()) {
                    if (item.getType() == type.ordinal() && item.getGroupId().equals(groupId)
                            && item.getFrom().equals(from)) {
                        found[0] = item;
                    }
                }
                // True only once a match was stored, which is what ends the wait.
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps the button in the notice's row of the 群通知 screen. */
    private static void tap(Activity screen, GroupNoticeItem notice, int button) {
        // Rows are matched by notice id, not by position, so the order of the list doesn't matter.
        ListView list = (ListView) screen.findViewById(R.id.group_notice_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((GroupNoticeItem) list.getAdapter().getItem(i)).getId() == notice.getId()) {
                // getView with a null convertView builds a new row, so the click reaches whatever
                // listener the adapter sets while building it.
                list.getAdapter().getView(i, null, list).findViewById(button).performClick();
                return;
            }
        }
        // Reached only when no row carries the notice's id.
        throw new AssertionError("no notice " + notice.getContent());
    }

    @Test
    public void ownerAgreesToOneJoinRequestAndRefusesAnother() throws Exception {
        LauncherActivity launcher = GroupScreensTest.logIn("39_wangwu", "tok-wangwu");
        // The join must stay pending rather than add lisi at once, so it reaches wangwu as a
        // PROPOSE notice.
        assertEquals(ImCloudGroups.REQUEST_PENDING, ImCloudGroups.getInstance().join("g8002", "38_lisi"));
        GroupNoticeItem lisi = waitForNotice(ECGroupNoticeMessage.Type.PROPOSE, "g8002", "38_lisi");
        assertEquals("lisi 申请加入群组 产品讨论", lisi.getContent());
        NotificationManager manager = (NotificationManager) ECApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The newest posted notification carries the notice text as its body and the group name as
        // its title.
        List<Notification> all = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(lisi.getContent(), all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("产品讨论", all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        ImCloudGroups.getInstance().join("g8002", "38_zhaoliu");
        GroupNoticeItem zhaoliu = waitForNotice(ECGroupNoticeMessage.Type.PROPOSE, "g8002", "38_zhaoliu");

        // Switches to the 好友 tab, waits for its 消息 entry, then opens the conversation list from
        // there.
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.bottom_layout), "好友");
        UserInfoFragmentTest.waitForText(launcher.findViewById(R.id.tab_content), "消息");
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.tab_content), "消息");
        Activity chats = GroupScreensTest.next(launcher, "com.quatenor.app.ui.ConversationListActivity").get();
        final ListView rows = (ListView) chats.findViewById(R.id.conversation_lv);
        // The first row must be the group-notice row showing zhaoliu's request, the later of the
        // two.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 0 && AppTestSupport.visibleTexts(rows.getChildAt(0))
                        .containsAll(Arrays.asList("群通知", "zhaoliu 申请加入群组 产品讨论"));
            }
        });
        // Clicking that row is what opens the notice screen.
        Shadows.shadowOf(rows).performItemClick(0);
        Activity notices = GroupScreensTest.next(chats, "com.quatenor.app.ui.group.GroupNoticeActivity").get();
        assertTrue(GroupScreensTest.texts(notices).contains(lisi.getContent()));
        tap(notices, lisi, R.id.notice_agree);
        // Waiting for each status text makes the refusal start only after the agreement is shown.
        GroupScreensTest.waitForText(notices, "已同意");
        tap(notices, zhaoliu, R.id.notice_refuse);
        GroupScreensTest.waitForText(notices, "已拒绝");
        // The agreement must show both in ImCloudGroups and in the group the backend holds.
        assertTrue(ImCloudGroups.getInstance().get("g8002").members.containsKey("38_lisi"));
        assertTrue(GroupScreensTest.member(screens.backendGroup("g8002"), "38_lisi") != null);
        // The local group copy updates asynchronously, so the test waits until it reports a count
        // of 3.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GroupDao.getGroup("g8002").getCount() == 3;
            }
        });
        // The refused account is absent on both sides, and no applications are left pending.
        assertTrue(!ImCloudGroups.getInstance().get("g8002").members.containsKey("38_zhaoliu"));
        assertEquals(null, GroupScreensTest.member(screens.backendGroup("g8002"), "38_zhaoliu"));
        assertTrue(ImCloudGroups.getInstance().get("g8002").applied.isEmpty());
    }

    @Test
    public void invitationWaitingForTheLoginIsAgreedByTheInvitedAccount() throws Exception {
        // The invitation is sent before lisi logs in, so it has to be delivered as a notice once
        // the login happens.
        ImCloudGroups.getInstance().invite("g8002", "39_wangwu", new String[]{"38_lisi"}, true);
        GroupScreensTest.logIn("38_lisi", "tok-lisi");
        GroupNoticeItem invite = waitForNotice(ECGroupNoticeMessage.Type.INVITE, "g8002", "39_wangwu");
        assertEquals("wangwu 邀请你加入群组 产品讨论", invite.getContent());
        // Opens the notice screen directly with an empty intent instead of going through the chat
        // list.
        Activity notices = GroupScreensTest.start("com.quatenor.app.ui.group.GroupNoticeActivity", new Intent()).get();
        tap(notices, invite, R.id.notice_agree);
        GroupScreensTest.waitForText(notices, "已同意");
        assertTrue(ImCloudGroups.getInstance().get("g8002").members.containsKey("38_lisi"));
        assertTrue(GroupScreensTest.member(screens.backendGroup("g8002"), "38_lisi") != null);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks for null first, because the local group may not exist until the join is
                // synced.
                return GroupDao.getGroup("g8002") != null && GroupDao.getGroup("g8002").isJoin();
            }
        });
    }
}
