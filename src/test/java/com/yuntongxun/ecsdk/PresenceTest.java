/*
 * Checks ECSdkCore's presence, users' state, person info and online-device calls against the IM
 * cloud after AppTestSupport.sdkLogin, and what ECDevice.initial does when ECClientService cannot
 * be bound. Each listener appends one Object[] to results, starting with the error code and
 * followed by any returned value. Tests therefore read answers by their position in call order and
 * wait for them with resultCount. tearDown uninitialises the device, logs every USERS account out
 * of the cloud and idles the main looper, so a login from one test does not appear as online in
 * the next.
 */
package com.yuntongxun.ecsdk;

import android.content.ComponentName;
import android.os.Looper;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.AppCredentials;
import com.yuntongxun.cloud.ImCloud;
import com.yuntongxun.ecsdk.core.ECSdkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Presence, person info, users' state and online devices, through ECSdkCore after a real IM login;
 * and ECSdkCore's initial when the service does not bind.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    /**
     * Every account a test may log in, either on the device or directly on the cloud; tearDown
     * logs them all out.
     */
    private static final String[] USERS = {"38_zhangsan", "38_lisi", "39_wangwu", "38_zhaoliu"};

    /** What the listeners were told, in order. */
    private final List<Object[]> results = new ArrayList<Object[]>();

    private final ECDevice.OnSetPresenceListener presenceListener = new ECDevice.OnSetPresenceListener() {
        @Override
        public void onSetPresence(ECError error) {
            // Reads error.errorCode directly, so these listeners rely on an ECError being passed
            // on success as well as on failure.
            results.add(new Object[]{error.errorCode});
        }
    };
    private final ECDevice.OnGetUsersStateListener stateListener = new ECDevice.OnGetUsersStateListener() {
        @Override
        public void onGetUsersState(ECError error, ECUserState... states) {
            results.add(new Object[]{error.errorCode, states});
        }
    };
    private final ECDevice.OnSetPersonInfoListener setPersonListener = new ECDevice.OnSetPersonInfoListener() {
        @Override
        public void onSetPersonInfoComplete(ECError error, int version) {
            results.add(new Object[]{error.errorCode, version});
        }
    };
    private final ECDevice.OnGetPersonInfoListener getPersonListener = new ECDevice.OnGetPersonInfoListener() {
        @Override
        public void onGetPersonInfoComplete(ECError error, PersonInfo info) {
            results.add(new Object[]{error.errorCode, info});
        }
    };

    @Before
    public void setUp() {
        AppTestSupport.hostSdkService();
    }

    @After
    public void tearDown() {
        ECDevice.unInitial();
        for (String user : USERS) {
            ImCloud.getInstance().logout(AppCredentials.getAppKey(), user);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presenceReadBackByAnotherAccount() throws Exception {
        AppTestSupport.sdkLogin("38_zhangsan");
        // Publishing BUSY and then logging in a second account on the same device lets that second
        // account read the first one's state.
        ECSdkCore.getInstance().publishPresence(ECPresenceType.BUSY, presenceListener);
        AppTestSupport.waitFor(resultCount(1));
        assertEquals(200, results.get(0)[0]);

        AppTestSupport.sdkLogin("38_lisi");
        ECSdkCore.getInstance().getUsersState(new String[]{"38_zhangsan"}, stateListener);
        AppTestSupport.waitFor(resultCount(2));
        ECUserState state = ((ECUserState[]) results.get(1)[1])[0];
        assertEquals("38_zhangsan", state.userId);
        assertEquals(ECPresenceType.BUSY, state.presence);
        // After the second login the first account reads as offline, yet its published BUSY
        // presence is kept.
        assertFalse(state.online);
    }

    @Test
    public void usersStateTellsOnlineOfflineAndUnknown() throws Exception {
        AppTestSupport.sdkLogin("38_lisi");
        // One account is online directly on the cloud, one is known but not logged in, and one
        // does not exist; the states come back one per id, in request order.
        ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), "38_zhaoliu", null);
        ECSdkCore.getInstance().getUsersState(new String[]{"38_zhaoliu", "39_wangwu", "nobody"}, stateListener);
        AppTestSupport.waitFor(resultCount(1));
        assertEquals(200, results.get(0)[0]);
        ECUserState[] states = (ECUserState[]) results.get(0)[1];
        assertEquals(3, states.length);
        assertTrue(states[0].exists && states[0].online);
        assertEquals("39_wangwu", states[1].userId);
        assertTrue(states[1].exists && !states[1].online);
        assertFalse(states[2].exists);
    }

    @Test
    public void personInfoVersionGrowsAndReadsBack() throws Exception {
        AppTestSupport.sdkLogin("38_zhangsan");
        PersonInfo info = new PersonInfo();
        info.setNickName("张三");
        info.setSex(PersonInfo.Sex.FEMALE);
        info.setBirth("1990-01-02");
        // Two sets with no wait between them, then a get: the answers arrive in call order, so the
        // second set's version is the first's plus one, and the get reads that version together
        // with the sign added before the second set.
        ECSdkCore.getInstance().setPersonInfo(info, setPersonListener);
        info.setSign("你好");
        ECSdkCore.getInstance().setPersonInfo(info, setPersonListener);
        ECSdkCore.getInstance().getPersonInfo("38_zhangsan", getPersonListener);
        AppTestSupport.waitFor(resultCount(3));
        assertEquals(200, results.get(1)[0]);
        int version = (Integer) results.get(1)[1];
        assertEquals((Integer) results.get(0)[1] + 1, version);

        PersonInfo read = (PersonInfo) results.get(2)[1];
        assertEquals(200, results.get(2)[0]);
        assertEquals("38_zhangsan", read.getUserId());
        assertEquals(version, read.getVersion());
        assertEquals("张三", read.getNickName());
        assertEquals(PersonInfo.Sex.FEMALE, read.getSex());
        assertEquals("1990-01-02", read.getBirth());
        assertEquals("你好", read.getSign());
    }

    @Test
    public void onlineDevicesListEachConnectedDevice() throws Exception {
        AppTestSupport.sdkLogin("38_zhangsan");
        // The same account also logs in on the cloud as a pad; the device list names the phone
        // first, then the pad.
        ImCloud.getInstance().login(AppCredentials.getAppKey(), AppCredentials.getAppToken(), "38_zhangsan",
                "ANDROID_PAD", null);
        final ECDevice.AndroidDeviceType[][] devices = new ECDevice.AndroidDeviceType[1][];
        ECSdkCore.getInstance().getOnlineMultiDevice(new ECDevice.OnGetOnlineMultiDeviceListener() {
            @Override
            public void onGetOnlineMultiDevice(ECError error, ECDevice.AndroidDeviceType... found) {
                results.add(new Object[]{error.errorCode});
                devices[0] = found;
            }
        });
        AppTestSupport.waitFor(resultCount(1));
        assertEquals(200, results.get(0)[0]);
        assertArrayEquals(new ECDevice.AndroidDeviceType[]{ECDevice.AndroidDeviceType.ANDROID_PHONE,
                ECDevice.AndroidDeviceType.ANDROID_PAD}, devices[0]);
    }

    @Test
    public void errorsBeforeInitialWithoutLoginAndForEmptyArguments() throws Exception {
        // Before any initial, and after initial without login, the listener is answered before the
        // call returns, as the immediate asserts show, each stage with its own code.
        ECSdkCore.getInstance().publishPresence(ECPresenceType.ONLINE, presenceListener);
        assertEquals(170000, results.get(0)[0]);

        AppTestSupport.sdkInitial();
        ECSdkCore.getInstance().getUsersState(new String[]{"38_lisi"}, stateListener);
        assertEquals(170003, results.get(1)[0]);

        AppTestSupport.sdkLogin("38_zhangsan");
        // A null presence, null person info and an empty user id all give the same argument error
        // code, and the empty-id get returns no info; an unknown user gives SDK_UNKNOWN_ERROR
        // instead.
        ECSdkCore.getInstance().publishPresence(null, presenceListener);
        ECSdkCore.getInstance().setPersonInfo(null, setPersonListener);
        ECSdkCore.getInstance().getPersonInfo("", getPersonListener);
        ECSdkCore.getInstance().getPersonInfo("nobody", getPersonListener);
        AppTestSupport.waitFor(resultCount(6));
        assertEquals(170002, results.get(2)[0]);
        assertEquals(170002, results.get(3)[0]);
        assertEquals(170002, results.get(4)[0]);
        assertNull(results.get(4)[1]);
        assertEquals(SdkErrorCode.SDK_UNKNOWN_ERROR, results.get(5)[0]);
    }

    @Test
    public void initialIsTakenAgainAfterTheServiceFailedToBind() {
        ECApplication app = ECApplication.getInstance();
        // With the service unbindable, both initial calls must answer, one entry each, and the
        // second must carry the bind failure, so a failed initial does not stop a later attempt
        // from running again.
        Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, ECClientService.class));
        ECDevice.InitListener listener = new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
                results.add(new Object[]{"initialized"});
            }

            @Override
            public void onError(Exception exception) {
                results.add(new Object[]{exception.getMessage()});
            }
        };
        ECDevice.initial(app, listener);
        ECDevice.initial(app, listener);
        assertEquals(2, results.size());
        assertTrue(((String) results.get(1)[0]).startsWith("Failed to start ECClientService"));
    }

    /**
     * The polling condition for waitFor, true once at least count answers are in; e.g.
     * resultCount(3) waits for two sets and a get.
     */
    private Callable<Boolean> resultCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() >= count;
            }
        };
    }
}
