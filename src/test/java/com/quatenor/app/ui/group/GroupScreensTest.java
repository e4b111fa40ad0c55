/*
 * Robolectric tests drive the group screens end to end against a backend that runs for the length
 * of each test. Each test usually logs a user in through the splash and launcher screens. It then
 * starts or follows activities, taps their views and answers their result requests, and finally
 * checks three records: the backend's stored group JSON, the in-process ImCloudGroups registry and
 * the local database (GroupDao, GroupMemberSqlManager, MessageSqlManager). setUp must run before
 * any helper that talks to the backend. Every activity built through start is kept in the static
 * list opened, which tearDown walks before stopping the backend. All waiting polls through
 * AppTestSupport.waitFor and never sleeps.
 */
package com.quatenor.app.ui.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.common.view.SettingItem;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.db.GroupDao;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.db.MessageSqlManager;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.LauncherActivity;
import com.quatenor.app.ui.GroupListActivity;
import com.quatenor.app.ui.UserInfoFragmentTest;
import com.quatenor.app.ui.SplashActivity;
import com.quatenor.app.ui.chatting.IMChattingTest;
import com.quatenor.app.ui.contact.ECContacts;
import com.quatenor.backend.BackendServer;
import com.yuntongxun.cloud.ImCloud;
import com.yuntongxun.cloud.ImCloudGroups;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.im.ECGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The group screens, each started after logging in from the app's start. Screens that wait for
 * other work to come into the build (see README) are started by name and skipped until then.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /**
     * Set in setUp, read by backendGroup through reflection and handed to
     * AppTestSupport.stopBackend in tearDown; each test gets its own instance.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the SDK service is hosted, and both happen before any test
        // body logs in.
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
    }

    /** The screens a test brought up, closed after it so that none stays registered. */
    private static final List<ActivityController<?>> opened = new java.util.ArrayList<ActivityController<?>>();

    /**
     * Runs after every test, including failed ones, so screens opened by a test that threw are
     * still torn down.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Drives each controller through pause, stop and destroy in lifecycle order, so that
            // no activity is destroyed while it is still resumed.
            controller.pause().stop().destroy();
        }
        // The list is static and shared by every test instance, so clearing it keeps one test's
        // controllers out of the next test's teardown.
        opened.clear();
        AppTestSupport.stopBackend(backend);
    }

    /** Logs the user in as LoginActivity leaves it and starts the app; returns once IM is connected. */
    static LauncherActivity logIn(String userId, String token) throws Exception {
        // The user carries the app key and token from AppCredentials, the same values that the IM
        // logins elsewhere in these tests pass to ImCloud.
        ClientUser user = new ClientUser(userId);
        user.setAppKey(AppCredentials.getAppKey());
        user.setAppToken(AppCredentials.getAppToken());
        // The user's toString form is stored under the auto-register key with the flag true; with
        // the userInfo name and token written below, these are the stored values that
        // SplashActivity is started against.
        PreferenceStore.put(PreferenceKey.SETTINGS_REGIST_AUTO, user.toString(), true);
        // commit writes synchronously rather than queuing the write like apply, so the values are
        // already stored when SplashActivity is built on the next line.
        ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", userId).putString("userToken", token).commit();
        // setup runs create, start and resume, so whatever the splash screen starts is already
        // recorded when nextActivity looks for the LauncherActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LauncherActivity launcher = AppTestSupport.nextActivity(LauncherActivity.class);
        // The wait needs both the connection and the local group g8001, because the callers
        // immediately open screens that read g8001 from GroupDao; a connected session alone would
        // leave that row possibly absent.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ClientManager.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS
                        && GroupDao.getGroup("g8001") != null;
            }
        });
        return launcher;
    }

    /** Starts the screen by name. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(String className, Intent intent) {
        Class<? extends Activity> type;
        try {
            // The class is loaded by its full name, so a screen's class is never referenced at
            // compile time and a build without it still compiles.
            type = (Class<? extends Activity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            // An absent class ends the test with an AssertionError that names it, rather than a
            // ClassNotFoundException.
            throw new AssertionError(className + " is not in the build", e);
        }
        // setClassName mutates the given intent, keeping its extras and pointing its component at
        // the loaded class; setup then brings the activity to the resumed state before the
        // controller is returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
                intent.setClassName(ECApplication.getInstance(), className)).setup();
        // Registered here so that tearDown destroys it; activities built directly with
        // Robolectric.buildActivity in the tests are not added.
        opened.add(controller);
        return controller;
    }

    /** Brings up the activity the screen started, checking its class name. */
    static ActivityController<? extends Activity> next(Activity from, String className) throws Exception {
        // getNextStartedActivity removes the recorded intent, so two calls of next on the same
        // screen need two starts. When the screen started nothing, the intent is null and the next
        // line throws.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The class name is checked before the activity is built, so a screen that started
        // something unexpected fails here with both names in the message.
        assertEquals(className, intent.getComponent().getClassName());
        return start(className, intent);
    }

    /** Taps the item of the screen's latest popup whose text is given. */
    static void tapPopup(String text) {
        // Only the application's most recent popup window is searched, so the popup must have been
        // opened just before, as the tests do right after tapping the button that shows it.
        View content = Shadows.shadowOf(ECApplication.getInstance()).getLatestPopupWindow().getContentView();
        // List popups build their rows on demand, so each row is created afresh from the adapter
        // to read its texts. The click goes to the list with position i, and i also stands as the
        // row id.
        if (content instanceof ListView) {
            ListView list = (ListView) content;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (AppTestSupport.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
            }
        }
        // Popups that are not lists are searched through their touchable views; a list with no
        // matching row also falls through to this search.
        for (View view : content.getTouchables()) {
            if (AppTestSupport.visibleTexts(view).contains(text)) {
                view.performClick();
                return;
            }
        }
        // Reached only when neither search finds the text, so the failure names the missing item.
        throw new AssertionError("no " + text);
    }

    /** Confirms the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls until the text is among the screen's visible texts; it returns as soon as it shows up,
     * so a later assert on a sibling text relies on both being filled in together.
     */
    static void waitForText(final Activity activity, final String text) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text);
            }
        });
    }

    static List<String> texts(Activity activity) {
        // Texts are collected from the whole decor view, so titles and bars count as well as the
        // content.
        return AppTestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The backend's record of the group, or null. */
    JsonObject backendGroup(String groupId) throws Exception {
        // BackendServer keeps its groups in a private field named groups. The JsonArray is read
        // through reflection and its elements are returned as they are, so changing a returned
        // object changes the backend's own record, as
        // banRefusedByTheServerClosesTheProgressAndSaysSo does.
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("groups");
        field.setAccessible(true);
        for (JsonElement group : (JsonArray) field.get(backend)) {
            // Groups are matched on the group_id string; the first match wins.
            if (group.getAsJsonObject().get("group_id").getAsString().equals(groupId)) {
                return group.getAsJsonObject();
            }
        }
        // A missing group gives null, which the dismiss test asserts directly; callers that pass
        // the result on to member need the group to exist.
        return null;
    }

    @Test
    public void groupListFromTheFriendsTabShowsTheUsersGroupsButNotItsDiscussions() throws Exception {
        LauncherActivity launcher = logIn("38_zhangsan", "tok-zhangsan");
        // The tab is chosen by its label text in the bottom bar, and the wait for the group
        // entry's label ensures the friends tab content is built before its row is tapped.
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.bottom_layout), "好友");
        UserInfoFragmentTest.waitForText(launcher.findViewById(R.id.tab_content), "群组");
        launcher.findViewById(R.id.group_list_layout).performClick();
        Activity list = AppTestSupport.nextActivity(GroupListActivity.class);
        waitForText(list, "产品讨论");
        assertTrue(texts(list).contains("销售一组"));
        // The absent name is the one the discussion list test finds as discussion g8003, so the
        // group list keeps discussions out.
        assertTrue(!texts(list).contains("周末聚餐"));
    }

    @Test
    public void createGroupWithNameAndAvatarOnOneScreen() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        ActivityController<? extends Activity> controller = start("com.quatenor.app.ui.CreateGroupActivity", new Intent());
        Activity create = controller.get();
        ((EditText) create.findViewById(R.id.group_name)).setText("周报小组");
        create.findViewById(R.id.add_icon).performClick();
        tapPopup("从相册选择");
        // Answers the gallery request that the popup choice started, and the screen then starts
        // the preview activity that next picks up.
        pickPicture(create);
        Activity preview = next(create, "com.quatenor.app.ui.chatting.ImagePreviewActivity").get();
        preview.findViewById(R.id.text_right).performClick();
        // Pausing and resuming the create screen plays its return from the preview to the
        // foreground; the avatar is only waited for after that.
        controller.pause().resume();
        final View icon = create.findViewById(R.id.add_icon);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test takes the icon tag value 1 as the mark that an avatar is set;
                // Integer.valueOf(1).equals also copes with a null tag.
                return Integer.valueOf(1).equals(icon.getTag());
            }
        });
        create.findViewById(R.id.bt_create_group).performClick();
        final Activity created = create;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The creation reply is asynchronous, so the test waits for the create screen to
                // finish before reading the info screen it started.
                return created.isFinishing();
            }
        });
        Activity info = next(create, "com.quatenor.app.ui.group.GroupInfoActivity").get();
        // The new group's id is known only from the info screen's extra, and it is used to look up
        // the backend record.
        String groupId = info.getIntent().getStringExtra("group_id");
        JsonObject stored = backendGroup(groupId);
        assertEquals("周报小组", stored.get("group_name").getAsString());
        // The stored group_img value is a key into the backend's uploads, and a non-empty byte
        // array shows the picture reached it.
        assertTrue(backend.upload(stored.get("group_img").getAsString()).length > 0);
        // The creator is expected as the first entry in the backend's member list.
        assertEquals("38_zhangsan", stored.getAsJsonArray("members").get(0).getAsJsonObject().get("username").getAsString());
        assertTrue(texts(info).contains("周报小组"));
    }

    @Test
    public void muteGroupMessagesInMySettings() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        Activity settings = start("com.quatenor.app.ui.group.GroupMineSettingActivity",
                new Intent().putExtra("group_id", "g8001")).get();
        final SettingItem notify = (SettingItem) settings.findViewById(R.id.settings_new_msg_notify);
        // The switch starts unchecked for g8001, so the click below turns it on.
        assertTrue(!notify.isChecked());
        notify.getCheckedTextView().performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notify.isChecked();
            }
        });
        // Checking the switch mutes the group in all three places: the local row's notice flag is
        // false, the IM member is silenced and the backend member's rule is 2.
        assertTrue(!GroupDao.getGroup("g8001").isNotice());
        assertTrue(ImCloudGroups.getInstance().get("g8001").members.get("38_zhangsan").silenced);
        assertEquals(2, member(backendGroup("g8001"), "38_zhangsan").get("rule").getAsInt());

        // A new message in the muted group is stored without a notification.
        ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), "38_lisi",
                new ImCloud.Receiver() {
                    @Override
                    public void onMessage(String json) {
                    }
                });
        // 38_lisi needs its own IM session, opened above, to send into g8001; the receiver ignores
        // what that session gets.
        IMChattingTest.send("38_lisi", "g8001", "开会", null);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the message is stored locally for g8001, so any notification
                // it would cause has already been posted by the time of the check below.
                return !MessageSqlManager.getMessages("g8001").isEmpty();
            }
        });
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        // Ends the second session opened for 38_lisi within this test.
        ImCloud.getInstance().logout(AppCredentials.getAppKey(), "38_lisi");
    }

    @Test
    public void groupQrCodeShowsTheGroupAndItsCode() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        Activity qr = start("com.quatenor.app.ui.group.GroupQRCodeActivity", new Intent().putExtra("group_id", "g8001")).get();
        // Both the group name and its id must be visible on the code screen.
        assertTrue(texts(qr).containsAll(java.util.Arrays.asList("销售一组", "g8001")));
        ImageView code = (ImageView) qr.findViewById(R.id.img_erweima);
        // A positive width shows that a bitmap was drawn into the view; the cast expects the view
        // to hold a BitmapDrawable.
        assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 0);
    }

    /** From the group list, opens the group's chat and its info screen. */
    static ActivityController<? extends Activity> openGroupInfo(String groupName) throws Exception {
        // The group list is started by name, so openGroupInfo needs a logged-in user whose groups
        // include groupName.
        Activity list = start("com.quatenor.app.ui.GroupListActivity", new Intent()).get();
        waitForText(list, groupName);
        ListView groups = (ListView) list.findViewById(R.id.group_list);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            if (AppTestSupport.visibleTexts(row).contains(groupName)) {
                // Only the first row showing the name is clicked; with no match nothing is started
                // and next then fails.
                groups.performItemClick(row, i, i);
                break;
            }
        }
        Activity chat = next(list, "com.quatenor.app.ui.chatting.ChattingActivity").get();
        chat.findViewById(R.id.btn_right).performClick();
        // The info screen's controller is returned, not the activity, so that callers can drive
        // its lifecycle.
        return next(chat, "com.quatenor.app.ui.group.GroupInfoActivity");
    }

    /** Answers the gallery pick the screen started with a picture file. */
    static void pickPicture(Activity screen) throws Exception {
        // A 64 by 64 picture is small enough for any screen that skips resizing.
        pickPicture(screen, 64, 64);
    }

    /** Hands the screen a picture of the given size picked from the gallery. */
    static void pickPicture(Activity screen, int width, int height) throws Exception {
        // A real PNG is written to the screen's cache directory, so code that opens the file finds
        // valid content; PNG is lossless, so the quality of 100 does not matter.
        File picture = new File(screen.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The host reads no file for MediaStore's getBitmap; it is told the picture's size.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(picture), width, height);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Consumes the screen's latest startActivityForResult and answers that same intent with
        // RESULT_OK and the file's URI as data, so the request code the screen chose is matched.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    /** Hands the result the started screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity started) {
        ShadowActivity shadow = Shadows.shadowOf(started);
        // The started screen's own intent is passed as the request, which lets the shadow find the
        // request code that was used when it was started; the code and data are whatever the
        // started screen set, typically on finish.
        Shadows.shadowOf(from).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A thin alias for AppTestSupport.waitFor, used where a condition reads screen state
        // rather than text.
        AppTestSupport.waitFor(condition);
    }

    static JsonObject member(JsonObject group, String account) {
        // Members are matched on username; an absent account gives null, and a null group throws
        // here.
        for (JsonElement m : group.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("username").getAsString().equals(account)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void groupInfoShowsMembersAndTheOwnerEditsTheNoticeAndCard() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        final Activity info = openGroupInfo("销售一组").get();
        // The count in the title is three, while the grid holds one more cell than the three
        // members.
        waitForText(info, "群成员(3)");
        GridView grid = (GridView) info.findViewById(R.id.member_lv);
        assertEquals(4, grid.getAdapter().getCount());

        ((SettingItem) info.findViewById(R.id.settings_group_show_nickname)).getCheckedTextView().performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting until the latest dialog is closed as well keeps the next click from
                // landing while the progress of the nickname switch is still shown.
                return PreferenceStore.getPreferences().getBoolean(PreferenceKey.SETTINGS_SHOW_CHATTING_NAME.getKey(), false)
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        info.findViewById(R.id.group_notice2).performClick();
        // The editor is built directly with its class from the intent the info screen started for
        // a result, bypassing start's check by name.
        Activity edit = Robolectric.buildActivity(EditGroupInfoActivity.class,
                Shadows.shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_content)).setText("周二上午开会");
        edit.findViewById(R.id.text_right).performClick();
        // The editor sets its result when confirmed; handing it back lets the info screen show the
        // new notice.
        returnResult(info, edit);
        waitForText(info, "周二上午开会");
        assertEquals("周二上午开会", backendGroup("g8001").get("group_sign").getAsString());
        // The notice is stored as group_sign on the backend and as the declaration in the local
        // row.
        assertEquals("周二上午开会", GroupDao.getGroup("g8001").getDeclare());

        info.findViewById(R.id.mine_group_card_p).performClick();
        Activity card = Robolectric.buildActivity(GroupMemberCardActivity.class,
                Shadows.shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) card.findViewById(R.id.edit_content)).setText("老张");
        card.findViewById(R.id.text_right).performClick();
        final Activity cardScreen = card;
        // The card screen is waited on until it finishes, so the result it sets is in place before
        // returnResult reads it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cardScreen.isFinishing();
            }
        });
        returnResult(info, card);
        assertTrue(texts(info).contains("老张"));
        // The card is checked in the IM registry for the owner's own member entry.
        assertEquals("老张", ImCloudGroups.getInstance().get("g8001").members.get("38_zhangsan").card);
    }

    @Test
    public void ownerDismissesTheGroupAndTheChatCloses() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        final Activity info = openGroupInfo("销售一组").get();
        // The owner sees the dismiss label on the red button; memberQuitsAGroupItDoesNotOwn checks
        // the quit label for a group it does not own.
        waitForText(info, "解散群组");
        info.findViewById(R.id.red_btn).performClick();
        // The red button asks first, and nothing happens until the dialog's positive button is
        // pressed.
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals(null, backendGroup("g8001"));
        assertEquals(null, ImCloudGroups.getInstance().get("g8001"));
        assertEquals(null, GroupDao.getGroup("g8001"));
        // The result extra set to true tells the screen that started the info screen that the
        // group is gone.
        assertTrue(Shadows.shadowOf(info).getResultIntent().getBooleanExtra("com.yuntongxun.ecdemo_quit", false));
    }

    @Test
    public void memberQuitsAGroupItDoesNotOwn() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        final Activity info = openGroupInfo("产品讨论").get();
        // For a group the user only belongs to, the same red button shows the quit label instead.
        waitForText(info, "退出群组");
        info.findViewById(R.id.red_btn).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals(null, member(backendGroup("g8002"), "38_zhangsan"));
        assertTrue(!ImCloudGroups.getInstance().get("g8002").members.containsKey("38_zhangsan"));
        // The group stays in the IM registry without the user, while the local row is dropped
        // altogether.
        assertEquals(null, GroupDao.getGroup("g8002"));
    }

    @Test
    public void ownerMakesAManagerBansAndRemovesAMember() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        Activity info = openGroupInfo("销售一组").get();
        waitForText(info, "群成员(3)");
        info.findViewById(R.id.group_member).performClick();
        Activity members = next(info, "com.quatenor.app.ui.GroupInfoMemberActivity").get();
        ListView list = (ListView) members.findViewById(R.id.member_list);
        // Every row showing the member's name is clicked; next then takes the first detail screen
        // that was started.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppTestSupport.visibleTexts(row).contains("李四")) {
                list.performItemClick(row, i, i);
            }
        }
        Activity detail = next(members, "com.quatenor.app.ui.group.GroupMemberDetalActivity").get();
        assertTrue(texts(detail).contains("李四"));
        detail.findViewById(R.id.text_right).performClick();
        // The settings screen was started for a result by the detail screen, and its recorded
        // intent is reused through start so that tearDown closes it.
        final Activity settings = start("com.quatenor.app.ui.group.GroupMemberDetalSeettingActivity",
                Shadows.shadowOf(detail).getNextStartedActivityForResult().intent).get();
        ((SettingItem) settings.findViewById(R.id.settings_admin)).getCheckedTextView().performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Making the member a manager sets management to 2 on the backend, and the switch
                // only shows checked once that reply has arrived.
                return member(backendGroup("g8001"), "38_lisi").get("management").getAsInt() == 2
                        && ((SettingItem) settings.findViewById(R.id.settings_admin)).isChecked();
            }
        });
        ((SettingItem) settings.findViewById(R.id.settings_ban)).getCheckedTextView().performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A ban shows as banned in the IM registry and as isban 2 on the backend.
                return ImCloudGroups.getInstance().get("g8001").members.get("38_lisi").banned
                        && member(backendGroup("g8001"), "38_lisi").get("isban").getAsInt() == 2;
            }
        });
        settings.findViewById(R.id.bt_remove_member).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertEquals(null, member(backendGroup("g8001"), "38_lisi"));
        assertTrue(!ImCloudGroups.getInstance().get("g8001").members.containsKey("38_lisi"));
        // The removed extra, set to true, lets the detail screen tell a removal apart from a plain
        // return.
        assertTrue(Shadows.shadowOf(settings).getResultIntent().getBooleanExtra("removed", false));
    }

    @Test
    public void memberDetailOfAnAccountTheServerDoesNotKnowCloses() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        // 38_nobody is in no group on the backend, so the detail screen cannot load the member.
        final Activity detail = start("com.quatenor.app.ui.group.GroupMemberDetalActivity", new Intent()
                .putExtra("group_id", "g8001").putExtra(GroupMemberDetalActivity.EXTRA_MEMBER_KEY, "38_nobody")).get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // Closing the screen must also close its progress dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void banRefusedByTheServerClosesTheProgressAndSaysSo() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The settings screen is opened only once the local member table holds 38_lisi.
                return GroupMemberSqlManager.getMember("g8001", "38_lisi") != null;
            }
        });
        Activity settings = start("com.quatenor.app.ui.group.GroupMemberDetalSeettingActivity", new Intent()
                .putExtra("group_id", "g8001").putExtra(GroupMemberDetalActivity.EXTRA_MEMBER_KEY, "38_lisi")).get();
        // Li Si has left the group on the server meanwhile.
        JsonObject group = backendGroup("g8001");
        // member returns the very element held in the backend's array, so remove finds and drops
        // it; the ban request then names an account the group no longer holds.
        group.getAsJsonArray("members").remove(member(group, "38_lisi"));
        ((SettingItem) settings.findViewById(R.id.settings_ban)).getCheckedTextView().performClick();
        confirm();
        // A refused ban must close the progress dialog and report the failure with this toast.
        AppTestSupport.waitForToast("设置失败");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void groupListOpenedWithoutALoggedInUserShowsNoGroups() throws Exception {
        // No logIn runs here, so the list starts with no logged-in user.
        Activity list = start("com.quatenor.app.ui.GroupListActivity", new Intent()).get();
        assertTrue(!texts(list).contains("销售一组"));
    }

    @Test
    public void groupProfileShowsNameOwnerAndId() {
        GroupProfileView profile = new GroupProfileView(ECApplication.getInstance());
        profile.setNameText("销售一组");
        profile.setOwnerText("38_zhangsan");
        profile.setGroupIdText("g8001");
        // The three setters fill three separate views, visible in the order name, owner, id.
        assertEquals(java.util.Arrays.asList("销售一组", "38_zhangsan", "g8001"), AppTestSupport.visibleTexts(profile));
    }

    @Test
    public void discussionListFromTheFriendsTabShowsTheUsersDiscussionsFromTheCloud() throws Exception {
        LauncherActivity launcher = logIn("38_zhangsan", "tok-zhangsan");
        UserInfoFragmentTest.clickText(launcher.findViewById(R.id.bottom_layout), "好友");
        UserInfoFragmentTest.waitForText(launcher.findViewById(R.id.tab_content), "讨论组");
        launcher.findViewById(R.id.discussion_list_layout).performClick();
        Activity host = next(launcher, "com.quatenor.app.ui.DiscussionListActivity").get();
        final ListView list = (ListView) host.findViewById(R.id.group_list_dis);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list fills asynchronously, so the wait is for exactly one row; the
                // discussion g8003 is also expected to be marked as a discussion in the local
                // database.
                return list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(AppTestSupport.visibleTexts(list.getAdapter().getView(0, null, list)).contains("周末聚餐"));
        assertTrue(GroupDao.isDiscussion("g8003"));
    }

    @Test
    public void groupClassScreenClosesItsDialogAfterAFailedCreateAndStoresTheOwnerAsMember() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        // The group is built only locally, with a name and an owner and no id, and reaches the
        // class screen as a parcelable extra.
        ECGroup group = new ECGroup();
        group.setName("读书会");
        group.setOwner("38_zhangsan");
        Activity kind = start("com.quatenor.app.ui.SelectGroupClassActivity", new Intent().putExtra("group", group)).get();
        ListView kinds = (ListView) kind.findViewById(R.id.lv);
        // With the IM connection lost the create fails: the dialog closes; once it is back the
        // screen opened again creates the group.
        ImCloud.getInstance().logout(AppCredentials.getAppKey(), "38_zhangsan");
        // Clicking position 2 with a null view is enough to pick a class, and the id passed is 2
        // as well; the second attempt below uses the same position.
        kinds.performItemClick(null, 2, 2);
        AppTestSupport.waitForToast("创建群组失败");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // A fresh SDK login for the same user comes before the second class screen is opened.
        AppTestSupport.sdkLogin("38_zhangsan");
        kind = start("com.quatenor.app.ui.SelectGroupClassActivity", new Intent().putExtra("group", group)).get();
        ((ListView) kind.findViewById(R.id.lv)).performItemClick(null, 2, 2);
        final Activity classScreen = kind;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the recorded intent in place, so the
                // getNextStartedActivity call below can still read it.
                return Shadows.shadowOf(classScreen).peekNextStartedActivity() != null;
            }
        });
        ECGroup created = Shadows.shadowOf(kind).getNextStartedActivity().getParcelableExtra("group");
        // Role 1 for the owner is read from the local member table under the id of the group that
        // was created.
        assertEquals(1, GroupMemberSqlManager.getMemberRole(created.getGroupId(), "38_zhangsan"));
    }

    @Test
    public void createGroupStepByStepFromTheListMenuWithScopePermissionCityClassAvatarAndMembers() throws Exception {
        logIn("38_zhangsan", "tok-zhangsan");
        Activity list = start("com.quatenor.app.ui.GroupListActivity", new Intent()).get();
        // The list's right button opens a menu popup, whose create item starts the type screen.
        list.findViewById(R.id.btn_right).performClick();
        tapPopup("创建群组");
        ActivityController<? extends Activity> typeScreen = next(list, "com.quatenor.app.ui.SelectGroupTypeActivity");
        Activity type = typeScreen.get();
        // A tap before the agreement is ticked starts nothing and leaves the row usable.
        type.findViewById(R.id.layoutType2).performClick();
        // peekNextStartedActivity returns null here because no intent has been recorded, and
        // peeking keeps later starts readable.
        assertEquals(null, Shadows.shadowOf(type).peekNextStartedActivity());
        assertTrue(type.findViewById(R.id.layoutType2).isEnabled());
        ((CheckBox) type.findViewById(R.id.checkbox)).setChecked(true);
        type.findViewById(R.id.layoutType2).performClick();
        Activity name = next(type, "com.quatenor.app.ui.CreateGroupNameActivity").get();
        // Back from the naming screen, the row is usable again.
        typeScreen.pause().resume();
        assertTrue(type.findViewById(R.id.layoutType2).isEnabled());
        ((EditText) name.findViewById(R.id.et_groupname)).setText("读书会");
        name.findViewById(R.id.text_right).performClick();
        Activity permission = next(name, "com.quatenor.app.ui.SelectGroupPermissionActivity").get();
        // This choice of permission is the one the test later finds stored as
        // ImCloudGroups.NEED_AUTH.
        permission.findViewById(R.id.layoutType02).performClick();
        Activity city = next(permission, "com.quatenor.app.ui.CityPickerActivity").get();
        ListView cities = (ListView) city.findViewById(R.id.lv);
        // City position 2 is the city the test later reads back from the registry.
        cities.performItemClick(null, 2, 2);
        Activity kind = next(city, "com.quatenor.app.ui.SelectGroupClassActivity").get();
        ListView kinds = (ListView) kind.findViewById(R.id.lv);
        // Class position 2 is stored as type 3 on the created group, as asserted below.
        kinds.performItemClick(null, 2, 2);
        final Activity classScreen = kind;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(classScreen).peekNextStartedActivity() != null;
            }
        });
        Activity image = next(kind, "com.quatenor.app.ui.CommitGroupImgActivity").get();
        final ImageView groupImage = (ImageView) image.findViewById(R.id.group_img);
        // The drawable's identity before the pick is kept, so the wait ends once any new drawable
        // is set.
        final Object before = groupImage.getDrawable();
        image.findViewById(R.id.bt_commit_img).performClick();
        tapPopup("从相册选择");
        // A 2000 by 1500 ARGB_8888 picture takes 2000 × 1500 × 4 = 12,000,000 bytes, far above the
        // 256 × 1024 = 262,144 byte limit the test asserts for the bitmap that is passed on.
        pickPicture(image, 2000, 1500);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groupImage.getDrawable() != before;
            }
        });
        image.findViewById(R.id.text_right).performClick();
        ActivityController<? extends Activity> doneScreen = next(image, "com.quatenor.app.ui.CreateGroupSuceedAvtivity");
        Activity done = doneScreen.get();
        assertTrue(texts(done).contains("读书会"));
        // The full-size photo goes on as a thumbnail, well within the binder's 1 MB for a transaction.
        assertTrue(((Bitmap) done.getIntent().getParcelableExtra("bitmap")).getByteCount() < 256 * 1024);
        // The created group is read from the user's groups in the IM registry at position 2.
        ImCloudGroups.Group created = ImCloudGroups.getInstance().groupsOf("38_zhangsan", false).get(2);
        assertEquals("读书会", created.name);
        assertEquals("杭州", created.city);
        assertEquals(3, created.type);
        assertEquals(ImCloudGroups.NEED_AUTH, created.permission);

        // Backing out of the contact picker, or choosing no one, closes its dialog and keeps this screen.
        ShadowActivity shadow = Shadows.shadowOf(done);
        done.findViewById(R.id.haoyou_layout).performClick();
        // A cancelled pick with no data must leave the screen open with no dialog showing.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(!done.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
        done.findViewById(R.id.haoyou_layout).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("Select_Conv_User", new ArrayList<ECContacts>()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        done.findViewById(R.id.haoyou_layout).performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // The contact picker receives the created group's id, so the chosen members are added to
        // that group.
        assertEquals(created.id, picker.getStringExtra("group_id"));
        ECContacts lisi = new ECContacts();
        lisi.setFriendname("38_lisi");
        ArrayList<ECContacts> selected = new ArrayList<ECContacts>();
        selected.add(lisi);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("Select_Conv_User", selected));
        final String groupId = created.id;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Adding the member is asynchronous, so the wait is on the IM registry holding
                // 38_lisi under the new group.
                return ImCloudGroups.getInstance().get(groupId).members.containsKey("38_lisi");
            }
        });
        // The details editor shows the declaration given on an earlier visit, so it stays; a new
        // full-size photo comes back as a thumbnail.
        done.findViewById(R.id.bt_more).performClick();
        Activity more = next(done, "com.quatenor.app.ui.ModifiGrroupInfoActivity").get();
        more.findViewById(R.id.layout5).performClick();
        Activity declaration = next(more, "com.quatenor.app.ui.group.EditGroupInfoActivity").get();
        ((EditText) declaration.findViewById(R.id.edit_content)).setText("每月共读一本书");
        declaration.findViewById(R.id.text_right).performClick();
        // The declaration editor's result goes to the details editor, whose own result is then
        // handed to the done screen.
        returnResult(more, declaration);
        more.findViewById(R.id.text_right).performClick();
        returnResult(done, more);
        done.findViewById(R.id.bt_more).performClick();
        final Activity again = next(done, "com.quatenor.app.ui.ModifiGrroupInfoActivity").get();
        again.findViewById(R.id.more_group_img).performClick();
        tapPopup("从相册选择");
        // The drawable shown before the second pick is kept for the same identity wait as above.
        final Object shown = ((ImageView) again.findViewById(R.id.group_img)).getDrawable();
        pickPicture(again, 2000, 1500);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) again.findViewById(R.id.group_img)).getDrawable() != shown;
            }
        });
        again.findViewById(R.id.text_right).performClick();
        // The details editor hands its picture back as the mdbitmap extra, below the same byte
        // limit.
        Bitmap thumbnail = Shadows.shadowOf(again).getResultIntent().getParcelableExtra("mdbitmap");
        assertTrue(thumbnail.getByteCount() < 256 * 1024);
        returnResult(done, again);
        // What the editor returned outlasts a return to the screen.
        doneScreen.pause().resume();
        ImageView shownImage = (ImageView) done.findViewById(R.id.center_group_img);
        // Identity rather than equality is checked: the exact Bitmap object returned by the editor
        // must be the one the done screen shows after resuming.
        assertTrue(((BitmapDrawable) shownImage.getDrawable()).getBitmap() == thumbnail);
        done.findViewById(R.id.text_right).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing creation is asynchronous, and the local row for the new group appears
                // only when it has completed, so the backend checks follow this wait.
                return GroupDao.getGroup(groupId) != null;
            }
        });
        assertEquals("读书会", backendGroup(groupId).get("group_name").getAsString());
        assertEquals("每月共读一本书", backendGroup(groupId).get("group_sign").getAsString());
        assertTrue(backend.upload(backendGroup(groupId).get("group_img").getAsString()).length > 0);
        // The last step opens the new group's chat.
        assertEquals("com.quatenor.app.ui.chatting.ChattingActivity",
                Shadows.shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
