/*
 * Drives the contact screens end to end under Robolectric, against a BackendServer that is started
 * for each test. friendsTab logs in through the splash screen with a stored auto-login user and
 * opens the friends tab. openFriend then taps a row and returns the details screen once it has
 * loaded, and the tests edit remarks or delete friends from there. Each change is checked in three
 * places: the backend's records, the local contacts table read through ContactSqlManager, and the
 * text the screens show. Activity results that Robolectric does not deliver on its own are handed
 * back with receiveResult. loggedInWithFriend skips the UI and only seeds the login preferences
 * and one contact, for tests that open a single screen directly.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.app.ui.contact.MobileContactActivity_Test;
import com.quatenor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    /**
     * Started in setUp and stopped in tearDown. The tests query it for remarks and friend lists to
     * see what the screens actually sent.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the SDK service is hosted, so it is already there when any
        // screen makes a request.
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    /** Starts the app logged in as 38_zhangsan and opens the 好友 tab once it lists the friends. */
    static View friendsTab() throws Exception {
        ClientUser user = new ClientUser("38_zhangsan");
        user.setPassword("123456");
        user.setAppKey(AppCredentials.getAppKey());
        user.setAppToken(AppCredentials.getAppToken());
        // The auto-login setting, keyed by the user's string form, and the userInfo preferences
        // are written before the splash screen is built. This is what lets the splash screen lead
        // straight to LauncherActivity.
        PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, user.toString(), true);
        ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "38_zhangsan").putString("userToken", "tok-zhangsan").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LauncherActivity launcher = AppTestSupport.nextActivity(LauncherActivity.class);
        // Tabs are clicked by their visible text. Waiting for one friend's name makes sure the
        // friend list has been filled before any test inspects it.
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.bottom_layout), "好友");
        View root = launcher.findViewById(R.id.tab_content);
        UserInfoFragmentTest.waitForText(root, "赵六");
        return root;
    }

    /** Taps the friend in the 好友 tab; the details show the more button once the backend answered. */
    static ContactInfoActivity openFriend(View tab, String nickname) throws Exception {
        ListView list = (ListView) tab.findViewById(R.id.address_contactlist);
        // Only rows the list has laid out are searched, because getChildAt indexes visible
        // children. The loop index is passed as both the position and the id of the click.
        for (int i = 0; i < list.getCount(); i++) {
            if (AppTestSupport.visibleTexts(list.getChildAt(i)).contains(nickname)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        final ContactInfoActivity info = AppTestSupport.nextActivity(ContactInfoActivity.class);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.getTopBarView().getRightButton().getVisibility() == View.VISIBLE;
            }
        });
        return info;
    }

    /**
     * Polls until the activity has called finish, which the editors do only after a save succeeds.
     * Tests that expect a failure check isFinishing directly instead of waiting.
     */
    static void waitFinished(final Activity activity) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsTabListsTheFriendsByGroupAndDetailsSetTheRemark() throws Exception {
        View tab = friendsTab();
        // The expected list is every visible text in on-screen order: the fixed entries first,
        // then each friend followed by their status.
        assertEquals(Arrays.asList("新的朋友", "添加好友", "通讯录", "群组", "讨论组", "消息", "王五", "在线", "赵六", "在线", "李四", "在线"), AppTestSupport.visibleTexts(tab));

        ContactInfoActivity info = openFriend(tab, "王五");
        assertEquals(Arrays.asList("好友详情", "王总", "总监", "王五", "wangwu", "地址", "北京", "个性签名", "设置备注", "发消息"),
                AppTestSupport.visibleTexts(info.getWindow().getDecorView()));

        // The remark row opens the editor filled with the current remark. Saving must update both
        // the backend and the local table before the editor finishes.
        info.findViewById(R.id.set_tag_layout_more).performClick();
        EditConfigActiviy edit = AppTestSupport.nextActivity(EditConfigActiviy.class);
        assertEquals("王总", text(edit, R.id.clear_edittext000));
        ((EditText) edit.findViewById(R.id.clear_edittext000)).setText("老王");
        edit.findViewById(R.id.text_right).performClick();
        waitFinished(edit);

        assertEquals("老王", backend.remark("38_zhangsan", "39_wangwu"));
        assertEquals("老王", ContactSqlManager.getFriendByName("39_wangwu").getComment());
        // Robolectric does not return the editor's result to the details screen by itself. The
        // result code and data are therefore replayed by hand before the shown remark is checked.
        Shadows.shadowOf(info).receiveResult(edit.getIntent(), Shadows.shadowOf(edit).getResultCode(),
                Shadows.shadowOf(edit).getResultIntent());
        assertEquals("老王", text(info, R.id.tv_commentname));

        // From 资料设置 the editor starts with the new remark; the old one may be set again.
        info.getTopBarView().getRightButton().performClick();
        // The more screen is started for a result, and its intent is kept because the forwarded
        // reply must come back under that same request.
        ShadowActivity.IntentForResult moreStart = Shadows.shadowOf(info).getNextStartedActivityForResult();
        ContactMoreActtivity more = Robolectric.buildActivity(ContactMoreActtivity.class, moreStart.intent).setup().get();
        more.findViewById(R.id.more_set_tag_layout_more).performClick();
        Intent editStart = Shadows.shadowOf(more).getNextStartedActivity();
        // FLAG_ACTIVITY_FORWARD_RESULT makes the editor's result skip the more screen and go to
        // whoever started that screen, here the details screen.
        assertTrue((editStart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        edit = Robolectric.buildActivity(EditConfigActiviy.class, editStart).setup().get();
        assertEquals("老王", text(edit, R.id.clear_edittext000));
        ((EditText) edit.findViewById(R.id.clear_edittext000)).setText("王总");
        edit.findViewById(R.id.text_right).performClick();
        waitFinished(edit);
        // The forwarded result reaches the details under the request that started 资料设置.
        Shadows.shadowOf(info).receiveResult(moreStart.intent, Shadows.shadowOf(edit).getResultCode(),
                Shadows.shadowOf(edit).getResultIntent());
        assertEquals("王总", text(info, R.id.tv_commentname));
    }

    @Test
    public void moreDeletesTheFriendOnTheBackendAndHere() throws Exception {
        ContactInfoActivity info = openFriend(friendsTab(), "李四");
        View more = info.getTopBarView().getRightButton();
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        ContactMoreActtivity moreScreen = AppTestSupport.nextActivity(ContactMoreActtivity.class);
        moreScreen.findViewById(R.id.more_bt_dele_friend).performClick();
        // Confirms the delete dialog. The more screen only finishes once the backend has accepted
        // the deletion, as the backend-down test shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinished(moreScreen);

        // The details screen finishes along with the more screen. The friendship must be gone in
        // both directions on the backend, and contactExists must report 0 for the local table.
        assertTrue(info.isFinishing());
        assertFalse(backend.friendNames("38_zhangsan").contains("38_lisi"));
        assertFalse(backend.friendNames("38_lisi").contains("38_zhangsan"));
        assertEquals(0, ContactSqlManager.contactExists("38_lisi"));
    }

    @Test
    public void addressBookGroupsTheContactsAndOpensTheirDetailsAndSignature() throws Exception {
        UserInfoFragmentTest.clickText(friendsTab(), "通讯录");
        MobileContactActivity_Test book = AppTestSupport.nextActivity(MobileContactActivity_Test.class);
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.explistview);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals(Arrays.asList("通讯录", "高管 (1)", "客服 (1)", "我的好友 (1)"),
                AppTestSupport.visibleTexts(book.getWindow().getDecorView()));

        list.expandGroup(2);
        // A child is clicked through its flat position. With group 2 expanded, child 0 of that
        // group is packed into a position and then converted to the row index that the list's
        // click handling expects.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(null, position, 0);
        ContactInfoActivity info = AppTestSupport.nextActivity(ContactInfoActivity.class);
        assertEquals("客服详情", text(info, R.id.text_title));

        info.findViewById(R.id.sign).performClick();
        ContactSignActivity sign = AppTestSupport.nextActivity(ContactSignActivity.class);
        assertEquals(Arrays.asList("个性签名", "竭诚为您服务"), AppTestSupport.visibleTexts(sign.getWindow().getDecorView()));
    }

    /** Stores the login of 38_zhangsan with the friend in the contacts table. */
    static ECContacts loggedInWithFriend(String friendName) {
        // Writes the same userInfo preferences that friendsTab writes, so screens opened directly
        // see the logged-in user without going through the splash flow. The contact is saved under
        // that user's name.
        ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "38_zhangsan").putString("userToken", "tok-zhangsan").commit();
        ECContacts friend = new ECContacts();
        friend.setFriendname(friendName);
        ContactSqlManager.saveContact(friend, "38_zhangsan");
        return friend;
    }

    @Test
    public void remarkEditorSendsOnlyAChangedRemarkOfAtMostTenCharactersOfAFriend() throws Exception {
        loggedInWithFriend("39_wangwu");
        // Type 1 selects the remark layout, which is why layoutType02 must be visible. FriendName
        // and comment_name give the editor the friend and the current remark.
        EditConfigActiviy edit = Robolectric.buildActivity(EditConfigActiviy.class, new Intent()
                .putExtra("type", 1).putExtra("FriendName", "39_wangwu").putExtra("comment_name", "王总")).setup().get();
        EditText field = (EditText) edit.findViewById(R.id.clear_edittext000);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layoutType02).getVisibility());

        // A blank remark and the unchanged remark must both produce the same toast.
        // ShadowToast.reset clears the first toast so that the second wait cannot be met by it.
        for (String unchanged : new String[]{" ", "王总"}) {
            field.setText(unchanged);
            edit.findViewById(R.id.text_right).performClick();
            AppTestSupport.waitForToast("修改内容为空或未修改");
            ShadowToast.reset();
        }
        // Eleven characters are typed but the field keeps only the first ten, and the counter
        // shows 10/10. The saved remark and the NickName result extra both hold those ten
        // characters.
        field.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", field.getText().toString());
        assertEquals("10/10", text(edit, R.id.text_number1));
        edit.findViewById(R.id.text_right).performClick();
        waitFinished(edit);
        assertEquals("一二三四五六七八九十", backend.remark("38_zhangsan", "39_wangwu"));
        assertEquals("一二三四五六七八九十", Shadows.shadowOf(edit).getResultIntent().getStringExtra("NickName"));

        // This name has no contact row, so saving fails with a toast. The editor stays open and
        // the backend stores no remark for it.
        EditConfigActiviy notFriend = Robolectric.buildActivity(EditConfigActiviy.class, new Intent()
                .putExtra("type", 1).putExtra("FriendName", "38_nobody").putExtra("comment_name", "")).setup().get();
        ((EditText) notFriend.findViewById(R.id.clear_edittext000)).setText("路人");
        notFriend.findViewById(R.id.text_right).performClick();
        AppTestSupport.waitForToast("修改失败");
        assertFalse(notFriend.isFinishing());
        assertEquals(null, backend.remark("38_zhangsan", "38_nobody"));
    }

    @Test
    public void remarkSettingKeepsAnEightCharacterRemarkOnTheBackendAndTheContact() throws Exception {
        loggedInWithFriend("39_wangwu");
        // This screen takes the current remark from NickName and fills it in. Nine characters go
        // in and eight come out, both on the backend, in the contacts table and in the result
        // extra.
        ContactInfoSettingActivity setting = Robolectric.buildActivity(ContactInfoSettingActivity.class, new Intent()
                .putExtra("NickName", "王总").putExtra("FriendName", "39_wangwu")).setup().get();
        EditText field = (EditText) setting.findViewById(R.id.tv_message);
        assertEquals("王总", field.getText().toString());
        field.setText("一二三四五六七八九");
        setting.findViewById(R.id.text_right).performClick();
        waitFinished(setting);

        assertEquals("一二三四五六七八", backend.remark("38_zhangsan", "39_wangwu"));
        assertEquals("一二三四五六七八", ContactSqlManager.getFriendByName("39_wangwu").getComment());
        assertEquals("一二三四五六七八", Shadows.shadowOf(setting).getResultIntent().getStringExtra("NickName"));
    }

    @Test
    public void thePlainScreensAreRegisteredAndOpenAndTheFriendCircleGoesBack() throws Exception {
        // getActivityInfo throws for a component that is not declared in the manifest, so each
        // screen must be registered and must also survive a full setup.
        for (Class<? extends Activity> screen : Arrays.asList(FriendCircleActivity.class, MorefirendactionActivity.class,
                SelectGroupMemberActivity.class, EditAddressActivity.class)) {
            ECApplication.getInstance().getPackageManager().getActivityInfo(
                    new ComponentName(ECApplication.getInstance(), screen), 0);
            Robolectric.buildActivity(screen).setup();
        }
        FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        assertEquals("朋友圈", text(circle, R.id.text_title));
        // btn_left acts as the back button, and clicking it finishes the screen at once.
        circle.findViewById(R.id.btn_left).performClick();
        assertTrue(circle.isFinishing());
    }

    @Test
    public void deletingAFriendWhileTheBackendIsDownKeepsTheFriendAndTheScreen() throws Exception {
        ECContacts friend = loggedInWithFriend("38_lisi");
        // Points the app at a local port where no server answers, so the delete request fails with
        // a network error while the test backend keeps its data.
        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, "http://127.0.0.1:1", true);
        // The more screen takes the contact straight from the Contact extra, without going through
        // the details screen.
        ContactMoreActtivity more = Robolectric.buildActivity(ContactMoreActtivity.class,
                new Intent().putExtra("Contact", friend)).setup().get();

        more.findViewById(R.id.more_bt_dele_friend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitForToast("网络异常，删除失败");

        // A failed delete changes nothing: the screen stays open, contactExists still reports 1
        // and the backend keeps the friendship.
        assertFalse(more.isFinishing());
        assertEquals(1, ContactSqlManager.contactExists("38_lisi"));
        assertTrue(backend.friendNames("38_zhangsan").contains("38_lisi"));
    }
}
