/*
 * Drives the app from SplashActivity under Robolectric against a local BackendServer, started
 * before each test and stopped after, then checks what start-up leaves behind. It checks the
 * launcher's tabs, the contacts, groups and members written to the local database, and the login
 * cleared when the token is refused. A stored login is simulated by writing the userInfo
 * preferences before the splash is built. Results are read only after AppTestSupport.nextActivity
 * has found the LauncherActivity the splash opened.
 */
package com.quatenor.app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.model.MyEcGroup;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    /**
     * The app reads its stored login from this preferences file, so writing and reading it here
     * shares state with the code under test.
     */
    private SharedPreferences userInfo() {
        return ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    private LauncherActivity startWithStoredLogin(String token) throws Exception {
        // commit() writes synchronously, so token and name are in place before the splash's setup
        // reads them. The token decides the backend's answer: tok-zhangsan is accepted, while
        // tok-expired is refused in rejectedTokenClearsTheStoredLogin.
        userInfo().edit().putString("userToken", token).putString("userName", "38_zhangsan").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppTestSupport.nextActivity(LauncherActivity.class);
    }

    @Test
    public void startWithoutLoginShowsTheFiveTabs() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LauncherActivity launcher = AppTestSupport.nextActivity(LauncherActivity.class);
        assertEquals(Arrays.asList("资讯", "介绍", "产品", "好友", "我的"),
                AppTestSupport.visibleTexts(launcher.findViewById(R.id.bottom_layout)));
    }

    @Test
    public void startWithStoredLoginStoresContactsGroupsAndMembers() throws Exception {
        startWithStoredLogin("tok-zhangsan");

        // contactExists returns 1 for a stored contact. Ids and member names are compared as sets,
        // so the order the database returns them in doesn't matter.
        assertEquals(1, ContactSqlManager.contactExists("38_lisi"));
        assertEquals("王五", ContactSqlManager.getFriendByName("39_wangwu").getNickname());
        assertEquals(new HashSet<String>(Arrays.asList("g8001", "g8002")),
                new HashSet<String>(GroupDao.getGroupIds(true)));
        assertEquals(new HashSet<String>(Arrays.asList("38_zhangsan", "38_lisi", "39_wangwu")),
                new HashSet<String>(GroupMemberSqlManager.getCurrentMemberNames("g8001")));
        assertEquals(2, GroupMemberSqlManager.getMemberRole("g8001", "39_wangwu"));
    }

    @Test
    public void rejectedTokenClearsTheStoredLogin() throws Exception {
        startWithStoredLogin("tok-expired");

        assertNull(userInfo().getString("userToken", null));
        assertNull(userInfo().getString("userName", null));
        // The default passed is 0, so reading -1 shows the refused check actually wrote is_login
        // rather than leaving it unset.
        assertEquals(-1, userInfo().getInt("is_login", 0));
    }

    @Test
    public void syncDropsGroupsAndMembersTheServerNoLongerLists() throws Exception {
        // Seeds rows the backend will not list: an ordinary group g7000, a discussion group g7001
        // and a member 38_gone of g8001. The sync after login has to remove each of them.
        MyEcGroup old = new MyEcGroup();
        old.setGroupId("g7000");
        GroupDao.saveGroups(Collections.singletonList(old), 1);
        MyEcGroup oldDiscussion = new MyEcGroup();
        oldDiscussion.setGroupId("g7001");
        GroupDao.saveGroup(oldDiscussion, true, false, true);
        MyGroupMember gone = new MyGroupMember();
        gone.setBelong("g8001");
        gone.setName("38_gone");
        GroupMemberSqlManager.insertOrUpdateMember(gone);

        startWithStoredLogin("tok-zhangsan");

        assertFalse(GroupDao.getGroupIds(true).contains("g7000"));
        // Exactly g8003 must remain, so the discussion list is replaced by the server's rather
        // than merged with the stored g7001.
        assertEquals(Collections.singletonList("g8003"), GroupDao.getDiscussionGroupIds(true));
        assertFalse(GroupMemberSqlManager.getCurrentMemberNames("g8001").contains("38_gone"));
        // 38_lisi still being present shows only the unlisted member was dropped, not the whole
        // membership of g8001.
        assertTrue(GroupMemberSqlManager.getCurrentMemberNames("g8001").contains("38_lisi"));
    }
}
