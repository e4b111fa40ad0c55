/*
 * Exercises GroupService against a backend started for each test and an account logged in through
 * GroupScreensTest.logIn, then checks the outcome in GroupDao and in the IM cloud's groups. One
 * GroupCallback records completions in the one-element synced flag and failures in the errors
 * list. waitForSync blocks until the flag is set and then clears it, so each sync call must be
 * followed by exactly one waitForSync before the next call. The tests check three rules: a sync
 * replaces local groups of its own kind only, quit and dismiss report failures whether or not a
 * callback is set, and a created group is named after the chosen member.
 */
package com.quatenor.app.ui.group;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.backend.BackendServer;
import com.yuntongxun.cloud.ImCloudGroups;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The group syncs' rules: what the server lists replaces the local groups, each kind apart.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupServiceTest {

    private BackendServer backend;
    /**
     * An array rather than a plain boolean so the anonymous callback can set it; only
     * onSyncComplete sets it and only waitForSync clears it.
     */
    private final boolean[] synced = new boolean[1];
    /**
     * Collects every error passed to onError; the quit test expects exactly one entry after a
     * single refused quit.
     */
    private final List<ECError> errors = new ArrayList<ECError>();
    private final GroupService.GroupCallback callback = new GroupService.GroupCallback() {
        @Override
        public void onSyncComplete() {
            synced[0] = true;
        }

        @Override
        public void onError(ECError error) {
            errors.add(error);
        }

        // State, info and dismissal events are ignored, because these tests wait only on sync
        // completion and on errors.
        @Override
        public void onStateChanged(String groupId, boolean state) {
        }

        @Override
        public void onGroupInfoChanged(String groupId) {
        }

        @Override
        public void onDismissed(String groupId) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // The backend starts before the SDK service is hosted and the account logs in, so the
        // login has a server to reach; tearDown stops this same instance.
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
        GroupScreensTest.logIn("38_zhangsan", "tok-zhangsan");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    private void waitForSync() throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return synced[0];
            }
        });
        // Reset after each wait so that a later sync's completion is not mistaken for one already
        // seen.
        synced[0] = false;
    }

    @Test
    public void groupSyncDropsStaleGroupsButKeepsDiscussionsAndDiscussionSyncStoresThem() throws Exception {
        // Seeds one plain group and one discussion, neither of which the server lists, so each
        // sync can be seen removing stale rows of its own kind only; the two saves differ only in
        // their last flag, which marks the discussion.
        MyEcGroup stale = new MyEcGroup();
        stale.setGroupId("g7000");
        GroupDao.saveGroup(stale, true, false, false);
        MyEcGroup staleDiscussion = new MyEcGroup();
        staleDiscussion.setGroupId("g7001");
        GroupDao.saveGroup(staleDiscussion, true, false, true);

        GroupService.syncDiscussionGroups(callback);
        waitForSync();
        // After the discussion sync only the server's discussion remains, so the stale discussion
        // g7001 is gone.
        assertEquals(Arrays.asList("g8003"), GroupDao.getDiscussionGroupIds(true));

        GroupService.syncGroups(callback);
        waitForSync();
        // Compared as sets because the order of getGroupIds is not part of the rule; g7000 is
        // dropped while g8003 is still a discussion, so the group sync left discussions alone.
        assertEquals(new HashSet<String>(Arrays.asList("g8001", "g8002")), new HashSet<String>(GroupDao.getGroupIds(true)));
        assertTrue(GroupDao.isDiscussion("g8003"));
    }

    @Test
    public void quitAndDismissWithoutACallbackAndEachFailureReportedOnce() throws Exception {
        // With no callback set, failures must surface as toasts instead.
        GroupService.setCallback(null);
        GroupService.quitGroup("g8002");
        // The first quit succeeds, which shows when the group's row leaves GroupDao.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GroupDao.getGroup("g8002") == null;
            }
        });
        // No longer a member: the server refuses both.
        GroupService.quitGroup("g8002");
        // Waits for the toast that the refused quit shows, then for the one that the refused
        // dismiss shows.
        AppTestSupport.waitForToast("退出群组失败");
        GroupService.dismissGroup("g8002");
        AppTestSupport.waitForToast("解散群组失败");

        // With the callback back, the same refused quit must reach onError and be recorded only
        // once.
        GroupService.setCallback(callback);
        GroupService.quitGroup("g8002");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !errors.isEmpty();
            }
        });
        assertEquals(1, errors.size());
        assertNotNull(errors.get(0));
    }

    @Test
    public void createdGroupIsNamedAfterTheChosenMembersAndInvitesThem() throws Exception {
        ECContacts lisi = new ECContacts();
        lisi.setFriendname("38_lisi");
        ArrayList<ECContacts> chosen = new ArrayList<ECContacts>();
        chosen.add(lisi);
        // A one-element array so the listener can hand back the new group id; it stays null until
        // the invite completes.
        final String[] created = new String[1];
        GroupService.createGroup(chosen, new ECGroupManager.OnInviteJoinGroupListener() {
            @Override
            public void onInviteJoinGroupComplete(ECError error, String groupId, String[] members) {
                created[0] = groupId;
            }
        });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return created[0] != null;
            }
        });
        // The stored name is derived from the chosen member rather than being the friendname id,
        // and the cloud's record of the group lists that member.
        assertEquals("李四", GroupDao.getGroup(created[0]).getName());
        assertTrue(ImCloudGroups.getInstance().get(created[0]).members.containsKey("38_lisi"));
    }
}
