/*
 * Tests the two APK download paths against the local backend. One is ApkDownloader's dialog, which
 * starts the installer itself. The other is UpdateService, which reports through a notification
 * whose tap intent starts the installer. For each path, the test checks that a good URL saves the
 * served bytes to AppStorage.apkFile and leads to the installer, and that a bad URL ends with a
 * failure message.
 */
package com.quatenor.app.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.util.AppStorage;
import com.quatenor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app update: the download in a dialog and the one in the background service. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        // The downloads run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    /**
     * The installer intent is a VIEW of the APK MIME type, pointed at the file URI of
     * AppStorage.apkFile.
     */
    private static void assertInstaller(Intent intent) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Uri.fromFile(AppStorage.apkFile), intent.getData());
    }

    @Test
    public void dialogDownloadReachesInstaller() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The download button shows as soon as the dialog opens. The download then runs while
        // waitFor idles the main looper, until the screen starts an activity.
        new ApkDownloader("中策", backend.getBaseUrl() + BackendServer.APK_PATH, screen).showDownloadDialog(screen);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.arrow_download_button).isShown());
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        assertInstaller(Shadows.shadowOf(screen).getNextStartedActivity());
        // The saved file must match, byte for byte, what the backend serves at APK_PATH.
        assertTrue(Arrays.equals(backend.upload(BackendServer.APK_PATH), Files.readAllBytes(AppStorage.apkFile.toPath())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a missing file or a server out of reach ends the download: the dialog closes and tells, and
        // nothing is retried
        for (String url : new String[]{backend.getBaseUrl() + "/Uploads/apk/none.apk", "http://127.0.0.1:1/app.apk"}) {
            // Resetting the toast history makes sure the toast checked below comes from this
            // attempt.
            ShadowToast.reset();
            new ApkDownloader("中策", url, screen).showDownloadDialog(screen);
            AppTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ShadowDialog.getLatestDialog().isShowing();
                }
            });
            assertEquals(ECApplication.getInstance().getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
            // A failed download starts no installer.
            assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void serviceDownloadReachesInstaller() throws Exception {
        Notification done = download(backend.getBaseUrl() + BackendServer.APK_PATH);
        assertEquals("下载完成，点击安装", done.extras.getString(Notification.EXTRA_TEXT));
        // contentIntent is a PendingIntent; the intent saved in it is the installer intent that
        // tapping the notification would start.
        assertInstaller(Shadows.shadowOf(done.contentIntent).getSavedIntent());
        assertTrue(Arrays.equals(backend.upload(BackendServer.APK_PATH), Files.readAllBytes(AppStorage.apkFile.toPath())));

        // The second download posts under the same notification id, so the notification read back
        // is this one's failure.
        Notification failed = download(backend.getBaseUrl() + "/Uploads/apk/none.apk");
        assertEquals("下载失败", failed.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Starts the service for the URL; returns its notification once it stopped itself. */
    private static Notification download(String url) throws Exception {
        // The extras give the title shown in the notification and the URL to fetch.
        Intent intent = new Intent(ECApplication.getInstance(), UpdateService.class)
                .putExtra("Key_App_Name", "中策").putExtra("Key_Down_Url", url);
        // create then startCommand with flags 0 and startId 1 stands in for the system starting
        // the service once.
        final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, intent)
                .create().startCommand(0, 1);
        // The service calling stopSelf marks the download as finished, whether it worked or
        // failed.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(service.get()).isStoppedBySelf();
            }
        });
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) ECApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id used is R.layout.notification_item.
        Notification notification = notifications.getNotification(R.layout.notification_item);
        assertEquals("中策", notification.extras.getString(Notification.EXTRA_TITLE));
        return notification;
    }
}
