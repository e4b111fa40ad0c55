/*
 * Tests the profile, avatar and password screens by clicking through them against the local
 * backend. Each test logs a seeded user in and opens their profile, or opens a screen directly
 * with a user set. It then changes a field and polls the backend's stored user record until the
 * value arrives. The SDK service is hosted before each test, and the backend and static state are
 * torn down after it.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.ui.account.LoginActivity;
import com.quatenor.app.util.AppStorage;
import com.quatenor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Native graphics give the cropped avatar bitmap real pixels, so the app can encode and upload it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        AppTestSupport.hostSdkService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    /**
     * Logs in through UserInfoFragmentTest's helpers with these credentials, waits for the tab to
     * show the nickname, taps the info row and waits for the profile screen.
     */
    private ModifiUserInfoActivity openProfile(String userId, String password, String token, String nickname)
            throws Exception {
        View root = UserInfoFragmentTest.myTab(UserInfoFragmentTest.startInMyTab(userId, password, token), nickname);
        root.findViewById(R.id.info_layout).performClick();
        return AppTestSupport.nextActivity(ModifiUserInfoActivity.class);
    }

    /**
     * Polls the backend's record for the user until the field reads value. A missing field throws
     * from inside the poll and fails the test.
     */
    private static void waitForField(final String username, final String key, final String value,
            final BackendServer backend) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(backend.user(username).get(key).getAsString());
            }
        });
    }

    @Test
    public void editSignatureGenderAndAvatar() throws Exception {
        ModifiUserInfoActivity profile = openProfile("38_zhangsan", "123456", "tok-zhangsan", "张三");
        // The signature shown comes from the backend's seeded record for this user.
        assertEquals("认真工作", ((TextView) profile.findViewById(R.id.tv_signature)).getText().toString());

        profile.findViewById(R.id.signature_layout).performClick();
        ModifiUserChangeActivity change = AppTestSupport.nextActivity(ModifiUserChangeActivity.class);
        ((EditText) change.findViewById(R.id.tv_message)).setText("今天也加油");
        // Saving updates two places, and both are waited for: the server record and the app's
        // ClientUser.
        change.findViewById(R.id.text_right).performClick();
        waitForField("38_zhangsan", "sign", "今天也加油", backend);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "今天也加油".equals(AccountHelper.getClientUser().getSignature());
            }
        });

        profile.findViewById(R.id.gender_layout).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) genders.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
        // The dialog's list is the first child of its content view. Position 1 is the second
        // entry, which the server stores as "2" and the profile shows as 女.
        waitForField("38_zhangsan", "gender", "2", backend);
        UserInfoFragmentTest.waitForText(profile.findViewById(R.id.user_gender), "女");

        pickAvatar(profile);
        // The avatar is stored under a fixed path whose name ends in head_2. The app's pVersion
        // then reaching 2 shows that it took the new picture version.
        waitForField("38_zhangsan", "headimg", "/Uploads/Picture/uid_40/head_2.jpg", backend);
        assertNotNull(backend.upload("/Uploads/Picture/uid_40/head_2.jpg"));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountHelper.getClientUser().getpVersion() == 2;
            }
        });
    }

    /** Picks a gallery image for the avatar and returns its crop, as the user does. */
    private static void pickAvatar(ModifiUserInfoActivity profile) {
        // Follows the user's path: head row, then the popup's pick-photo button. That starts
        // ACTION_PICK, and its result is a content URI.
        profile.findViewById(R.id.head_layout).performClick();
        PopupWindow popup = Shadows.shadowOf(ECApplication.getInstance()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The app answers the pick by starting a crop. The crop's result is a 200x200 filled
        // bitmap in the "data" extra, which is what the app then saves and uploads.
        Intent crop = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF43A047);
        Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    @Test
    public void avatarThatCannotBeSavedEndsTheUpload() throws Exception {
        ModifiUserInfoActivity profile = openProfile("38_zhaoliu", "222222", "tok-zhaoliu", "赵六");
        String headimg = backend.user("38_zhaoliu").get("headimg").getAsString();
        // a folder where the avatar file goes: the picture can't be written there
        File taken = new File(AppStorage.avatarDir + File.separator + "38_zhaoliu" + File.separator + "upDataUserIcon");
        taken.mkdirs();
        try {
            pickAvatar(profile);
            // The failure shows this toast, closes the progress dialog and leaves the server's
            // headimg unchanged.
            AppTestSupport.waitForToast("文件不存在，请修改文件路径");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(headimg, backend.user("38_zhaoliu").get("headimg").getAsString());
        } finally {
            // Removes the blocking directory, so later tests can write the avatar; its parent
            // directories stay.
            taken.delete();
        }
    }

    @Test
    public void aGenderNeverSetShowsAsSecretAndIsChanged() throws Exception {
        // An empty gender shows as 保密. The user and the saved token are set directly, so the
        // profile opens without a login.
        com.quatenor.app.core.ClientUser user = new com.quatenor.app.core.ClientUser("38_zhaoliu");
        user.setGender("");
        AccountHelper.setClientUser(user);
        ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "38_zhaoliu").putString("userToken", "tok-zhaoliu").commit();
        ModifiUserInfoActivity profile = Robolectric.buildActivity(ModifiUserInfoActivity.class).setup().get();
        assertEquals("保密", ((TextView) profile.findViewById(R.id.user_gender)).getText().toString());

        profile.findViewById(R.id.gender_layout).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) genders.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // Position 0 is the first entry, which the server stores as "1" and the profile shows as
        // 男.
        waitForField("38_zhaoliu", "gender", "1", backend);
        UserInfoFragmentTest.waitForText(profile.findViewById(R.id.user_gender), "男");
    }

    @Test
    public void savingTheSignatureLeavesAnUnsetBirthdayUnset() throws Exception {
        ModifiUserInfoActivity profile = openProfile("38_zhaoliu", "222222", "tok-zhaoliu", "赵六");
        profile.findViewById(R.id.signature_layout).performClick();
        ModifiUserChangeActivity change = AppTestSupport.nextActivity(ModifiUserChangeActivity.class);
        ((EditText) change.findViewById(R.id.tv_message)).setText("随时联系");
        change.findViewById(R.id.text_right).performClick();
        waitForField("38_zhaoliu", "sign", "随时联系", backend);
        // After the signature is saved, the birthday field on the server is still an empty string.
        assertEquals("", backend.user("38_zhaoliu").get("birthday").getAsString());
    }

    @Test
    public void changePasswordThenLogIn() throws Exception {
        ModifiUserInfoActivity profile = openProfile("39_wangwu", "111111", "tok-wangwu", "王五");
        profile.findViewById(R.id.reset_passWord_parent).performClick();
        CheckOriginalPassWordActivity check = AppTestSupport.nextActivity(CheckOriginalPassWordActivity.class);
        ((EditText) check.findViewById(R.id.password)).setText("111111");
        // The original password is typed in and checked before the reset screen is allowed to
        // open.
        check.findViewById(R.id.text_right).performClick();

        ResetPassWordActivity reset = AppTestSupport.nextActivity(ResetPassWordActivity.class);
        ((EditText) reset.findViewById(R.id.input_password)).setText("abc123");
        ((EditText) reset.findViewById(R.id.repeat_password)).setText("abc123");
        // Both fields match, so the new password is sent and stored on the server.
        reset.findViewById(R.id.text_right).performClick();
        waitForField("39_wangwu", "password", "abc123", backend);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the change, the auto-login record is emptied.
                return PreferenceStore.getString(PreferenceKey.SETTINGS_REGIST_AUTO).isEmpty();
            }
        });

        // Launcher and login screen start together, the login screen on top.
        Set<String> started = new HashSet<String>();
        // The order in which the two starts are recorded is not fixed, so they are compared as a
        // set.
        for (int i = 0; i < 2; i++) {
            started.add(Shadows.shadowOf(ECApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(new HashSet<String>(Arrays.asList(LauncherActivity.class.getName(), LoginActivity.class.getName())),
                started);
        // The saved token is removed, so the next start cannot log in with the old one.
        assertNull(ECApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("userToken", null));
    }

    /**
     * Sets only the user and opens the check screen directly, with no backend login.
     */
    @Test
    public void passwordChecksRunEmptyThenLengthThenFormat() throws Exception {
        AccountHelper.setClientUser(new com.quatenor.app.core.ClientUser("39_wangwu"));
        CheckOriginalPassWordActivity check = Robolectric.buildActivity(CheckOriginalPassWordActivity.class).setup().get();
        // Blank input counts as empty, so the text is trimmed first. "ab 12" is 5 characters and
        // the 17-letter string is too long, so both get the length message even though one
        // contains a space. Only the 7-character "abc 12!" reaches the format message, which shows
        // that length is checked before format.
        String[][] cases = {{"  ", "请输入原密码"}, {"ab 12", "密码长度应为6-16位"}, {"abcdefghijklmnopq", "密码长度应为6-16位"},
                {"abc 12!", "密码只能由字母、数字和下划线组成"}};
        for (String[] c : cases) {
            ((EditText) check.findViewById(R.id.password)).setText(c[0]);
            check.findViewById(R.id.text_right).performClick();
            assertEquals(c[1], ((TextView) check.findViewById(R.id.check_password_tip)).getText().toString());
        }
        // Every case is rejected, so the reset screen is never started.
        assertNull(Shadows.shadowOf(check).getNextStartedActivity());
    }
}
