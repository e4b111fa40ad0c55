/*
 * Tests the client connection under Robolectric. In setUp each test hosts the SDK service and
 * stores a logged-in client user. It then drives a login, a logout or a re-initialisation, and
 * polls with AppTestSupport.waitFor until the connect state, the device state or a broadcast
 * changes. Direct ECDevice.login calls are built by params, which attaches connectListener so that
 * connect errors land in connectResult; connected() polls that slot. tearDown clears the user and
 * uninitialises the SDK, so the next test starts with no session.
 */
package com.quatenor.app.ui;

import android.content.Intent;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.core.ClientUser;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest {

    /**
     * A single-element array lets the anonymous listener store a value. JUnit makes a new instance
     * for each test, so the slot starts as null every time and connected() waits for the first
     * report.
     */
    private final ECError[] connectResult = new ECError[1];
    private final ECDevice.OnECDeviceConnectListener connectListener = new ECDevice.OnECDeviceConnectListener() {
        @Override
        public void onConnectState(ECDevice.ECConnectState state, ECError error) {
            // Every connect report overwrites the slot, successful ones included. The tests read
            // errorCode from it, and 200 is what a successful login leaves here.
            connectResult[0] = error;
        }

        @Override
        public void onDisconnect(ECError error) {
        }
    };

    @Before
    public void setUp() {
        // The SDK service is hosted before anything can start the SDK. The user stored below is
        // the account that the launcher and ClientManager.start tests log in with, since they pass
        // no parameters of their own.
        AppTestSupport.hostSdkService();
        ClientUser user = new ClientUser("38_zhangsan");
        user.setAppKey(AppCredentials.getAppKey());
        user.setAppToken(AppCredentials.getAppToken());
        AccountHelper.setClientUser(user);
    }

    @After
    public void tearDown() throws Exception {
        AccountHelper.setClientUser(null);
        // Uninitialising here stops one test's session from carrying into the next. The idle()
        // wait that follows has a condition that is always true, so it ends on its first check.
        ECDevice.unInitial();
        AppTestSupport.waitFor(idle());
    }

    @Test
    public void loggedInUserConnectsWhenTheMainScreenOpens() throws Exception {
        // Opening the launcher alone starts the connection for the stored user. connectListener is
        // attached only through params, so this test waits on ClientManager's connect state
        // instead of connectResult.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ClientManager.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
            }
        });
        // The error extra of the newest connect broadcast carries the code. The default of -1
        // makes a missing extra fail the assertion.
        assertEquals(200, lastBroadcast(ClientManager.ACTION_SDK_CONNECT).getIntExtra("error", -1));
        assertEquals(ECDevice.ECDeviceState.ONLINE, ECDevice.getECDeviceState());
    }

    @Test
    public void wrongTokenFailsWithItsCode() throws Exception {
        // The SDK is initialised but not logged in, then a login runs with a bad token. The
        // connected() wait ends on the first report, which must carry 520016 and leave the device
        // offline.
        AppTestSupport.sdkInitial();
        ECDevice.login(params("38_lisi", "wrong-token"));
        AppTestSupport.waitFor(connected());
        assertEquals(520016, connectResult[0].errorCode);
        assertEquals(ECDevice.ECDeviceState.OFFLINE, ECDevice.getECDeviceState());
    }

    @Test
    public void logoutTellsTheListenerAndBroadcasts() throws Exception {
        ClientManager.start();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ECDevice.getECDeviceState() == ECDevice.ECDeviceState.ONLINE;
            }
        });
        // Waiting for the ACTION_LOGOUT broadcast before checking the state means the OFFLINE
        // assertion sees a finished logout.
        ClientManager.logout(false);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastBroadcast(ClientManager.ACTION_LOGOUT) != null;
            }
        });
        assertEquals(ECDevice.ECDeviceState.OFFLINE, ECDevice.getECDeviceState());
    }

    @Test
    public void unInitialThenInitialAgain() throws Exception {
        AppTestSupport.sdkInitial();
        // unInitial must clear isInitialized at once, before any wait. Initialising again and
        // logging in as another user must then succeed with 200.
        ECDevice.unInitial();
        assertFalse(ECDevice.isInitialized());
        AppTestSupport.waitFor(idle());
        AppTestSupport.sdkInitial();
        ECDevice.login(params("39_wangwu", AppCredentials.getAppToken()));
        AppTestSupport.waitFor(connected());
        assertEquals(200, connectResult[0].errorCode);
    }

    @Test
    public void loginBeforeInitialAnswers170000() {
        // Without sdkInitial the listener is called before login returns, so the result is read
        // straight away with no wait.
        ECDevice.login(params("38_zhangsan", AppCredentials.getAppToken()));
        assertEquals(170000, connectResult[0].errorCode);
    }

    @Test
    public void initParamsNeedKeyTokenAndUser() {
        // Only the token and the user id vary here, with the app key always set: an empty token or
        // a null user makes validate return false.
        assertTrue(params("38_zhangsan", "t").validate());
        assertFalse(params("38_zhangsan", "").validate());
        assertFalse(params(null, "t").validate());
    }

    /**
     * Builds login parameters with the shared app key and this test's listener, so every direct
     * login reports into connectResult.
     */
    private ECInitParams params(String user, String token) {
        ECInitParams params = ECInitParams.createParams();
        params.setAppKey(AppCredentials.getAppKey());
        params.setToken(token);
        params.setUserid(user);
        params.setOnDeviceConnectListener(connectListener);
        return params;
    }

    /**
     * Ends the wait at the first report from connectListener, whether it is a success or a
     * failure.
     */
    private Callable<Boolean> connected() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connectResult[0] != null;
            }
        };
    }

    private static Callable<Boolean> idle() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        };
    }

    /**
     * Scans every broadcast the application context has sent and keeps the last match, so the
     * newest intent for the action wins. It returns null when none was sent, and the logout wait
     * depends on that.
     */
    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : Shadows.shadowOf(ECApplication.getInstance()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
