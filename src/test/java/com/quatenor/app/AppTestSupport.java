/*
 * Helpers that Robolectric tests share. startBackend and stopBackend bracket each test and reset
 * the app's static state around it. hostSdkService, sdkInitial and sdkLogin bring up the SDK. The
 * waiting helpers all go through waitFor, which runs the main looper in 20 ms steps until a
 * condition holds or ten seconds pass.
 */
package com.quatenor.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.db.BaseSqlManager;
import com.quatenor.backend.BackendServer;
import com.yuntongxun.ecsdk.ECClientService;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in for a test, points the app at it, and drives the app's threads.
 */
public class AppTestSupport {

    /**
     * Must run before any screen starts, because the server URL preference it writes is where the
     * app sends its requests.
     */
    public static BackendServer startBackend() throws Exception {
        // A late SDK callback of the test before may have read that test's login back in.
        AccountHelper.setClientUser(null);
        BackendServer backend = BackendServer.start(0);
        PreferenceStore.put(PreferenceKey.SETTINGS_SERVER_URL, backend.getBaseUrl(), true);
        return backend;
    }

    /** Stops the backend and lets go of the state the app keeps in statics. */
    public static void stopBackend(BackendServer backend) {
        // The backend is stopped first; idling the main looper then runs callbacks that were
        // already posted. The user is cleared only after that idle, so a callback cannot bring a
        // login back for the next test.
        backend.stop();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        BaseSqlManager.closeDatabase();
        AccountHelper.setClientUser(null);
        // Uninitialising posts work of its own to the main looper, so the looper is idled once
        // more to finish it inside this test.
        if (ECDevice.isInitialized()) {
            ECDevice.unInitial();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The host's step that Robolectric leaves out: creates the SDK's ECClientService and hands
     * its binder to whoever binds it.
     */
    public static void hostSdkService() {
        // Robolectric does not start services in response to bindService. This creates the service
        // and registers its binder for that exact intent, so a bind from the app connects to this
        // instance.
        ECApplication app = ECApplication.getInstance();
        ECClientService service = Robolectric.setupService(ECClientService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, ECClientService.class), new ComponentName(app, ECClientService.class),
                service.onBind(null));
    }

    /** Initialises the SDK if it is not. */
    public static void sdkInitial() throws Exception {
        // Returns at once when the SDK is already up, so calling it repeatedly within one test
        // costs nothing.
        if (ECDevice.isInitialized()) {
            return;
        }
        // A one-element array lets the anonymous listener set the flag that the waitFor poll
        // reads.
        final boolean[] done = new boolean[1];
        ECDevice.initial(ECApplication.getInstance(), new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
                done[0] = true;
            }

            @Override
            public void onError(Exception exception) {
                // Throwing from the listener fails the test from wherever the SDK delivers the
                // error.
                throw new AssertionError(exception);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Initialises the SDK if needed and logs the account in through it, in place of the one before. */
    public static void sdkLogin(String user) throws Exception {
        sdkInitial();
        // Holds the first error object that a connect-state callback reports. The wait ends only
        // once a non-null error arrives, because success also arrives as an error object carrying
        // code 200.
        final ECError[] connected = new ECError[1];
        ECInitParams params = ECInitParams.createParams();
        params.setAppKey(AppCredentials.getAppKey());
        params.setToken(AppCredentials.getAppToken());
        params.setUserid(user);
        params.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
            @Override
            public void onConnectState(ECDevice.ECConnectState state, ECError error) {
                connected[0] = error;
            }

            @Override
            public void onDisconnect(ECError error) {
            }
        });
        ECDevice.login(params);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connected[0] != null;
            }
        });
        // Any code other than 200 counts as a failed connect and fails the test.
        if (connected[0].errorCode != 200) {
            throw new AssertionError(user + " not connected: " + connected[0].errorCode);
        }
    }

    /** Runs the main looper until the latest toast shows the text. */
    public static void waitForToast(final String text) throws Exception {
        // Toast text is compared exactly; a toast that only contains the text does not end the
        // wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. The condition is checked before the first idle, so a
        // condition that already holds returns immediately, and an exception from the condition
        // propagates at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs what other threads have posted to the main looper, and the sleep gives
            // those threads time to post more.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts and brings it up. */
    public static <T extends Activity> T nextActivity(Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent it returns. The first activity started is
        // taken, and if it is the wrong class the test fails instead of skipping ahead to a later
        // one.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = Shadows.shadowOf(ECApplication.getInstance()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (!started[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + started[0].getComponent());
        }
        // Builds the activity with the intent the app sent, so its extras reach onCreate.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        // Walks depth-first in child order. Buttons and EditTexts are TextViews, so their texts
        // are included too.
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE drops its whole subtree, because its children cannot show
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
