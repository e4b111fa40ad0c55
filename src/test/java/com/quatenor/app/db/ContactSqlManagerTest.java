/*
 * Tests ContactSqlManager and GroupMemberSqlManager against the app's real database under
 * Robolectric. The database and the current user are reset after each test.
 */
package com.quatenor.app.db;

import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.model.MyGroupMember;
import com.quatenor.app.ui.contact.ECContacts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContactSqlManagerTest {

    @After
    public void tearDown() {
        // Closing the database and clearing the user keeps one test's rows and login out of the
        // next test.
        BaseSqlManager.closeDatabase();
        AccountHelper.setClientUser(null);
    }

    private static ECContacts contact(String name, int grade) {
        ECContacts contact = new ECContacts();
        contact.setFriendname(name);
        contact.setGrade(grade);
        return contact;
    }

    @Test
    public void contactGroupsComeInTheirFixedOrderWithoutSelfOrTheSystemAccount() {
        // Saves one contact for each of the grades 1 to 6, a second contact of grade 1, the
        // current user 38_me with grade 1, and 39_38fule with grade 2.
        AccountHelper.setClientUser(new ClientUser("38_me"));
        ContactSqlManager.saveContacts(new ArrayList<ECContacts>(Arrays.asList(
                contact("f1", 1), contact("f2", 2), contact("f3", 3), contact("f4", 4),
                contact("f5", 5), contact("f6", 6), contact("f1b", 1),
                contact("38_me", 1), contact("39_38fule", 2))), "38_me", null);

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<ArrayList<ECContacts>> groups = ContactSqlManager.loadContactGroups("38_me", names, false);

        // The six group names come in a fixed order. Grade 5 leads group 0 and grade 6 leads group
        // 2. Group 3 holds only f2 of grade 2, leaving out 39_38fule. Group 5 holds f1 and f1b but
        // not 38_me, even though 38_me has grade 1.
        assertEquals(Arrays.asList("高管", "中策发展委", "大区经理", "客服", "我的同事", "我的好友"), names);
        assertEquals("f5", groups.get(0).get(0).getFriendname());
        assertEquals("f6", groups.get(2).get(0).getFriendname());
        assertEquals(1, groups.get(3).size());
        assertEquals(2, groups.get(5).size());

        // The names list is passed in again, so it is emptied first.
        names.clear();
        groups = ContactSqlManager.loadContactGroups("38_me", names, true);
        // With the flag true, 39_38fule joins f2 in group 3.
        assertEquals(2, groups.get(3).size());
    }

    @Test
    public void contactWithoutCommentIsCalledByItsNickname() {
        ECContacts contact = contact("f1", 1);
        contact.setNickname("小王");
        // No comment is set, so the lookup falls back to the nickname.
        ContactSqlManager.saveContact(contact, "38_me");
        assertEquals("小王", ContactSqlManager.getCommentOrNickname("f1"));
    }

    @Test
    public void groupMembersAreSavedSearchedAndDeletedByName() {
        // Clears close-guard errors from earlier tests, so only leaks from the calls below are
        // counted.
        ShadowCloseGuard.reset();
        MyGroupMember member = new MyGroupMember();
        member.setBelong("g1");
        member.setName("38_li");
        member.setDisplayName("李四");
        // the second save updates the row the first one inserted
        GroupMemberSqlManager.insertOrUpdateMember(member);
        GroupMemberSqlManager.insertOrUpdateMember(member);
        assertEquals(1, GroupMemberSqlManager.searchMembers("李", "g1").size());
        // none of them leaves a cursor open
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(String.valueOf(open.getMessage()).contains("Cursor")
                    && Arrays.toString(open.getStackTrace()).contains("GroupMemberSqlManager"));
        }

        GroupMemberSqlManager.deleteMembers("g1", new String[]{"38_li"});
        // Once the group's last member is deleted, the names lookup gives null, not an empty
        // result.
        assertNull(GroupMemberSqlManager.getMemberNames("g1"));
    }
}
