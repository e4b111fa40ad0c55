/*
 * Robolectric tests that log the SDK in as 38_zhangsan and drive its VoIP call manager against
 * account 38_lisi, whose device is attached straight to ImCloudCalls so each test can play the
 * other party. setUp registers two shadow cameras, records every caller-side callback into events
 * and types, and records every peer notice into lisi. Tests act on one side, poll with
 * AppTestSupport.waitFor until an expected line appears, then often compare the whole ordered
 * event list. Capture state is read by reflection from the manager's video controller. tearDown
 * undoes all of this in reverse so each test starts with no login, call or camera left over.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.SurfaceView;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.common.utils.AppCredentials;
import com.yuntongxun.cloud.ImCloud;
import com.yuntongxun.cloud.ImCloudCalls;
import com.yuntongxun.cloud.ImCloudMeetings;
import com.yuntongxun.cloud.ImCloudRest;
import com.yuntongxun.ecsdk.core.CallIntentActions;
import com.yuntongxun.ecsdk.core.VideoController;
import com.yuntongxun.ecsdk.core.call.VoIPCallManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * VoIP calls through ECDevice's call manager after a real IM login of 38_zhangsan, with 38_lisi
 * as the other party: its device talks to the IM cloud's call signalling directly. The device has
 * a back camera 0 and a front camera 1.
 */
@RunWith(RobolectricTestRunner.class)
public class VoIPCallTest {

    /**
     * App key used for the SDK side's peer account: every ImCloud, ImCloudCalls and call as
     * 38_lisi passes it.
     */
    private static final String KEY = AppCredentials.getAppKey();

    /** "STATE reason" of each call event the caller's listener received */
    private final List<String> events = new ArrayList<String>();
    /** the call types of those events */
    private final Set<ECVoIPCallManager.CallType> types = new HashSet<ECVoIPCallManager.CallType>();
    /** what 38_lisi's device was told */
    private final List<String> lisi = new ArrayList<String>();
    /**
     * Fetched only after sdkLogin in setUp; capture() assumes it is a VoIPCallManagerImpl.
     */
    private ECVoIPCallManager calls;

    @Before
    public void setUp() throws Exception {
        // ShadowCamera keeps these infos in static state, which tearDown clears;
        // captureFollowsTheChosenCameraAndThePause reads them back as "Camera 0, Facing back,
        // Orientation 90" and "Camera 1, Facing front, Orientation 270".
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        AppTestSupport.hostSdkService();
        AppTestSupport.sdkLogin("38_zhangsan");
        calls = ECDevice.getECVoIPCallManager();
        // Call events, received DTMF and media switch requests and responses all go into the one
        // events list, so a test can assert their order across kinds; every write and the events()
        // copy take the same lock. Media destination and ratio changes are ignored.
        calls.setOnVoIPCallListener(new ECVoIPCallManager.OnVoIPListener() {
            @Override
            public void onCallEvents(ECVoIPCallManager.VoIPCall call) {
                synchronized (events) {
                    events.add(call.callState + " " + call.reason);
                    types.add(call.callType);
                }
            }

            @Override
            public void onDtmfReceived(String callId, char dtmf) {
                synchronized (events) {
                    events.add("DTMF " + dtmf);
                }
            }

            @Override
            public void onMediaDestinationChanged(VoipMediaChangedInfo info) {
            }

            @Override
            public void onSwitchCallMediaTypeRequest(String callId, ECVoIPCallManager.CallType callType) {
                synchronized (events) {
                    events.add("REQUEST " + callType);
                }
            }

            @Override
            public void onSwitchCallMediaTypeResponse(String callId, ECVoIPCallManager.CallType callType) {
                synchronized (events) {
                    events.add("SWITCHED " + callType);
                }
            }

            @Override
            public void onVideoRatioChanged(VideoRatio ratio) {
            }
        });
        // 38_lisi is logged in to the IM cloud before its call device is attached; its chat
        // messages are dropped.
        ImCloud.getInstance().login(KEY, AppCredentials.getAppToken(), "38_lisi", new ImCloud.Receiver() {
            @Override
            public void onMessage(String json) {
            }
        });
        // Each callback becomes one line in lisi. onIncoming adds three: "incoming <id> from
        // <caller>", "call type N" and the raw user data, which is null when the dialler sent
        // none, so lisi can hold null entries.
        ImCloudCalls.getInstance().attach(KEY, "38_lisi", new ImCloudCalls.Device() {
            @Override
            public void onIncoming(String callId, String caller, int callType, String userData) {
                told("incoming " + callId + " from " + caller);
                told("call type " + callType);
                told(userData);
            }

            @Override
            public void onProceeding(String callId) {
                told("proceeding");
            }

            @Override
            public void onAlerting(String callId) {
                told("alerting");
            }

            @Override
            public void onAnswered(String callId) {
                told("answered");
            }

            @Override
            public void onFailed(String callId, int reason) {
                told("failed " + reason);
            }

            @Override
            public void onReleased(String callId) {
                told("released");
            }

            @Override
            public void onPaused(String callId, boolean paused) {
                told(paused ? "paused" : "resumed");
            }

            @Override
            public void onDtmf(String callId, char tone) {
                told("dtmf " + tone);
            }

            @Override
            public void onMediaType(String callId, int callType, boolean request) {
                // The type is the numeric one: the tests read 0 as voice and 1 as video, e.g. a
                // request to switch to VIDEO arrives as "asks 1".
                told((request ? "asks " : "switched ") + callType);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp in reverse: the peer is detached and logged out first, then the SDK logs
        // out and only after onLogout is it uninitialised. The main looper is then idled so work
        // posted during teardown runs now rather than in the next test.
        ImCloudCalls.getInstance().detach(KEY, "38_lisi");
        ImCloud.getInstance().logout(KEY, "38_lisi");
        // One-element array so the anonymous listener can set a flag the waiting Callable reads.
        final boolean[] loggedOut = new boolean[1];
        ECDevice.logout(ECDevice.NotifyMode.NOT_NOTIFY, new ECDevice.OnLogoutListener() {
            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedOut[0];
            }
        });
        ECDevice.unInitial();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowCamera.clearCameraInfo();
    }

    private void told(String what) {
        synchronized (lisi) {
            lisi.add(what);
        }
    }

    /**
     * Returns a copy made under the lock, so assertions compare a snapshot while callbacks may
     * still add lines.
     */
    private List<String> events() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    /**
     * Passes once the line is anywhere in the list: neither its position nor how often it occurred
     * is checked, and a line from earlier in the same test also satisfies it.
     */
    private void waitForEvent(final String event) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events().contains(event);
            }
        });
    }

    private void waitForLisi(final String what) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (lisi) {
                    return lisi.contains(what);
                }
            }
        });
    }

    /** The camera that the SDK's video capture has open, or null. */
    private Camera capture() throws Exception {
        // Reads the private field videoController of VoIPCallManagerImpl, then camera of
        // VideoController; renaming either field makes this throw NoSuchFieldException, and
        // Field.get throws IllegalArgumentException if calls is another implementation.
        Field controller = VoIPCallManagerImpl.class.getDeclaredField("videoController");
        controller.setAccessible(true);
        Field camera = VideoController.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(controller.get(calls));
    }

    /** Runs the main looper until the capture's camera is open and not the one given. */
    private Camera waitForCapture(final Camera before) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // With before null any open camera counts; passing the previous camera waits for a
                // newly opened one, as after a camera switch or a resume.
                return capture() != null && capture() != before;
            }
        });
        return capture();
    }

    private void waitForNoCapture() throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return capture() == null;
            }
        });
    }

    /** Places a voice call to 38_lisi, who answers. */
    private String answeredCall() throws Exception {
        return answeredCall(ECVoIPCallManager.CallType.VOICE);
    }

    /** Places a call of the type to 38_lisi, who answers. */
    private String answeredCall(ECVoIPCallManager.CallType type) throws Exception {
        // Waits until the peer has seen this call id from 38_zhangsan before answering, since the
        // answer names that id; the peer's answer must return 200.
        String callId = calls.makeCall(type, "38_lisi");
        waitForLisi("incoming " + callId + " from 38_zhangsan");
        assertEquals(200, ImCloudCalls.getInstance().answer(KEY, "38_lisi", callId));
        waitForEvent("ECCALL_ANSWERED 200");
        return callId;
    }

    @Test
    public void voiceCallAnsweredThenHungUp() throws Exception {
        // Set before the call so it travels with it: the peer receives it as the user data line
        // "nickname=…;phone=…" checked below.
        ECDevice.getECVoIPSetupManager().setVoIPCallUserInfo(new VoIPCallUserInfo("张三", "13800000000"));
        String callId = answeredCall();
        // The id makeCall returned is also the call's sid.
        assertEquals(callId, calls.getCallSid(callId));
        waitForLisi("nickname=张三;phone=13800000000");
        calls.releaseCall(callId);
        waitForEvent("ECCALL_RELEASED 200");

        // The exact list proves there were four events in this order and none else.
        assertEquals(Arrays.asList("ECCALL_PROCEEDING 200", "ECCALL_ALERTING 200", "ECCALL_ANSWERED 200",
                "ECCALL_RELEASED 200"), events());
        waitForLisi("released");
    }

    @Test
    public void videoCallRingsTheCalleeForVideoAndIsAnswered() throws Exception {
        String callId = answeredCall(ECVoIPCallManager.CallType.VIDEO);
        // Peer notices use the numeric type, so "call type 1" shows the callee was rung for video.
        waitForLisi("call type 1");
        calls.releaseCall(callId);
        waitForEvent("ECCALL_RELEASED 200");

        assertEquals(Arrays.asList("ECCALL_PROCEEDING 200", "ECCALL_ALERTING 200", "ECCALL_ANSWERED 200",
                "ECCALL_RELEASED 200"), events());
        // Every event of the call carried the VIDEO type.
        assertEquals(Collections.singleton(ECVoIPCallManager.CallType.VIDEO), types);
    }

    /** Waits for the incoming call broadcast of the call. */
    private static Intent waitForIncoming(final String callId) throws Exception {
        // Each poll scans every broadcast the application's shadow has recorded and keeps the last
        // one with action INCOMING_CALL and this call id.
        final Intent[] incoming = new Intent[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : Shadows.shadowOf(ECApplication.getInstance()).getBroadcastIntents()) {
                    if (CallIntentActions.INCOMING_CALL.equals(intent.getAction())
                            && callId.equals(intent.getStringExtra("com.ccp.phone.callId"))) {
                        incoming[0] = intent;
                    }
                }
                return incoming[0] != null;
            }
        });
        return incoming[0];
    }

    @Test
    public void incomingVideoCallCapturesOnTheCaptureViewOnceAccepted() throws Exception {
        SurfaceView local = new SurfaceView(ECApplication.getInstance());
        ECDevice.getECVoIPSetupManager().setVideoView(new SurfaceView(ECApplication.getInstance()), local);
        // The peer dials 38_zhangsan with type 1 (video) and no user data.
        String callId = ImCloudCalls.getInstance().dial(KEY, "38_lisi", "38_zhangsan", 1, null);
        Intent incoming = waitForIncoming(callId);
        assertEquals(ECVoIPCallManager.CallType.VIDEO, incoming.getSerializableExtra("com.ccp.phone.call_type"));
        waitForLisi("alerting");
        // No camera is opened while the call only rings.
        assertNull(capture());

        calls.acceptCall(callId);
        Camera camera = waitForCapture(null);
        assertTrue(Shadows.shadowOf(camera).isPreviewing());
        // The preview goes to the second view given to setVideoView, the local one.
        assertSame(local.getHolder(), Shadows.shadowOf(camera).getPreviewDisplay());

        // A hang-up from the other side is enough to close the capture and release its camera.
        ImCloudCalls.getInstance().hangUp(KEY, "38_lisi", callId);
        waitForNoCapture();
        assertTrue(Shadows.shadowOf(camera).isReleased());
    }

    @Test
    public void captureFollowsTheChosenCameraAndThePause() throws Exception {
        // Both entries are built from the infos registered in setUp.
        CameraInfo[] cameras = ECDevice.getECVoIPSetupManager().getCameraInfos();
        assertEquals(2, cameras.length);
        assertEquals("Camera 0, Facing back, Orientation 90", cameras[0].name);
        assertEquals("Camera 1, Facing front, Orientation 270", cameras[1].name);
        ECDevice.getECVoIPSetupManager().setCaptureView(new SurfaceView(ECApplication.getInstance()));
        String callId = answeredCall(ECVoIPCallManager.CallType.VIDEO);
        Camera front = waitForCapture(null);
        // With no camera chosen, the video call opened camera 1, the front-facing one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Choosing camera 0 mid-call reopens capture: waitForCapture(front) waits for a different
        // Camera object, and the front one must have been released.
        ECDevice.getECVoIPSetupManager().selectCamera(0, 1, 15, ECVoIPSetupManager.Rotate.ROTATE_AUTO, false);
        Camera back = waitForCapture(front);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(Shadows.shadowOf(front).isReleased());
        assertTrue(Shadows.shadowOf(back).isPreviewing());

        // Pausing releases the camera; resuming opens another one, not the released back camera
        // object.
        calls.pauseCall(callId, null);
        waitForNoCapture();
        assertTrue(Shadows.shadowOf(back).isReleased());
        calls.resumeCall(callId, null);
        waitForCapture(back);
    }

    @Test
    public void refusedCallFailsThenEndsAfterTheBusyTone() throws Exception {
        String callId = calls.makeCall(ECVoIPCallManager.CallType.VOICE, "38_lisi");
        waitForLisi("incoming " + callId + " from 38_zhangsan");
        // The listener then gets FAILED with reason 175603, not the constant the peer passed.
        ImCloudCalls.getInstance().reject(KEY, "38_lisi", callId, SdkErrorCode.REMOTE_CALL_DECLINED);
        waitForEvent("ECCALL_FAILED 175603");

        // Runs the main looper's tasks due within the next 3 seconds, which the release after the
        // busy tone is expected to need before RELEASED arrives.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        waitForEvent("ECCALL_RELEASED 200");
        assertEquals(Arrays.asList("ECCALL_PROCEEDING 200", "ECCALL_ALERTING 200", "ECCALL_FAILED 175603",
                "ECCALL_RELEASED 200"), events());
    }

    @Test
    public void incomingCallRaisesTheIntentAndIsAnswered() throws Exception {
        // The user data carries a sud value Base64-encoded; the intent's remote extra below gives
        // it back decoded as "sud=hello", after a leading servercallid entry holding the call id.
        String callId = ImCloudCalls.getInstance().dial(KEY, "38_lisi", "38_zhangsan", 0,
                "nickname=李四;sud=" + Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP));
        Intent incoming = waitForIncoming(callId);
        assertEquals("38_lisi", incoming.getStringExtra("com.ccp.phone.caller"));
        assertEquals(ECVoIPCallManager.CallType.VOICE, incoming.getSerializableExtra("com.ccp.phone.call_type"));
        assertArrayEquals(new String[]{"servercallid=" + callId, "nickname=李四", "sud=hello"},
                incoming.getStringArrayExtra("com.ccp.phone.remote"));
        waitForLisi("alerting");

        calls.acceptCall(callId);
        waitForLisi("answered");
        waitForEvent("ECCALL_ANSWERED 200");
    }

    @Test
    public void pauseAndResumeReachTheirListenersAndTheOtherSide() throws Exception {
        String callId = answeredCall();
        final List<Integer> results = new ArrayList<Integer>();
        // pauseCall and resumeCall return 0 at once; their listeners report later. The resume code
        // is stored negated so [200, -200] shows both listeners ran, with their order.
        assertEquals(0, calls.pauseCall(callId, new ECVoIPCallManager.OnPauseCallListener() {
            @Override
            public void onResult(ECError error) {
                results.add(error.errorCode);
            }
        }));
        waitForLisi("paused");
        assertEquals(0, calls.resumeCall(callId, new ECVoIPCallManager.OnResumeCallListener() {
            @Override
            public void onResult(ECError error) {
                results.add(-error.errorCode);
            }
        }));
        waitForLisi("resumed");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals(Arrays.asList(200, -200), results);

        // A pause from the other side reaches the caller's listener as PAUSED_BY_REMOTE.
        ImCloudCalls.getInstance().pause(KEY, "38_lisi", callId, true);
        waitForEvent("ECCALL_PAUSED_BY_REMOTE 200");
    }

    @Test
    public void dtmfReachesTheOtherSide() throws Exception {
        String callId = answeredCall();
        // Tones travel both ways: sent as '1' to the peer, and the peer's '#' arrives as "DTMF #".
        calls.sendDTMF(callId, '1');
        waitForLisi("dtmf 1");
        assertEquals(200, ImCloudCalls.getInstance().dtmf(KEY, "38_lisi", callId, '#'));
        waitForEvent("DTMF #");
    }

    @Test
    public void mediaTypeSwitchIsAskedAndAnsweredAndCaptureFollowsIt() throws Exception {
        ECDevice.getECVoIPSetupManager().setCaptureView(new SurfaceView(ECApplication.getInstance()));
        String callId = answeredCall();
        // The peer sees "asks 1" (video), but capture does not start until the peer accepts.
        calls.requestSwitchCallMediaType(callId, ECVoIPCallManager.CallType.VIDEO);
        waitForLisi("asks 1");
        assertNull(capture());
        assertEquals(200, ImCloudCalls.getInstance().answerMediaType(KEY, "38_lisi", callId, true));
        waitForEvent("SWITCHED VIDEO");
        Camera camera = waitForCapture(null);

        // The peer asks for voice (0). Answering IGNORE leaves the call on video: the peer is told
        // "switched 1" and the same Camera object stays open.
        assertEquals(200, ImCloudCalls.getInstance().requestMediaType(KEY, "38_lisi", callId, 0));
        waitForEvent("REQUEST VOICE");
        calls.responseSwitchCallMediaType(callId, ECVoIPCallManager.SwitchMediaTypeAction.IGNORE);
        waitForLisi("switched 1");
        assertSame(camera, capture());

        // A second request is accepted this time: the peer gets "switched 0", the listener
        // "SWITCHED VOICE", and capture closes.
        assertEquals(200, ImCloudCalls.getInstance().requestMediaType(KEY, "38_lisi", callId, 0));
        calls.responseSwitchCallMediaType(callId, ECVoIPCallManager.SwitchMediaTypeAction.ACCEPT);
        waitForLisi("switched 0");
        waitForEvent("SWITCHED VOICE");
        waitForNoCapture();
    }

    @Test
    public void callbackCallRingsTheCallerThenTheCalledAndReachesItsListener() throws Exception {
        final List<String> results = new ArrayList<String>();
        ECVoIPCallManager.OnMakeCallBackListener listener = new ECVoIPCallManager.OnMakeCallBackListener() {
            @Override
            public void onMakeCallback(ECError error, String caller, String called) {
                results.add(error.errorCode + " " + caller + " " + called);
            }
        };
        // One entity is reused for both requests, changing called in between; each result still
        // names the called account of its own request, so the listener reports 170015 for
        // 38_nobody and 200 for 38_lisi, in that order.
        ECVoIPCallManager.CallBackEntity entity = new ECVoIPCallManager.CallBackEntity();
        entity.caller = "38_zhangsan";
        entity.called = "38_nobody";
        calls.makeCallBack(entity, listener);
        entity.called = "38_lisi";
        calls.makeCallBack(entity, listener);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The callback first rings the logged-in user; once that call appears it is
                // accepted, after which the peer is rung with the same call id from 38_zhangsan.
                return ECDevice.getECVoIPSetupManager().getCurrentCall() != null;
            }
        });
        String callId = ECDevice.getECVoIPSetupManager().getCurrentCall();
        calls.acceptCall(callId);
        waitForLisi("incoming " + callId + " from 38_zhangsan");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals(Arrays.asList("170015 38_zhangsan 38_nobody", "200 38_zhangsan 38_lisi"), results);
    }

    /** Calls into a conference that 39_wangwu is in; @return the conference's number */
    private String conferenceCall() throws Exception {
        // 39_wangwu creates a video conference and joins it; the SDK then dials the conference
        // number as a plain callee and waits to be answered.
        String meetingNo = ImCloudMeetings.getInstance().create(ImCloudMeetings.VIDEO, "", "39_wangwu", false, null);
        ImCloudMeetings.getInstance().join(meetingNo, "39_wangwu");
        calls.makeCall(ECVoIPCallManager.CallType.VOICE, meetingNo);
        waitForEvent("ECCALL_ANSWERED 200");
        return meetingNo;
    }

    /** Collects the result codes a three-party listener is told. */
    private static class Results implements ECVoIPCallManager.OnThreeInviteListener,
            ECVoIPCallManager.OnSendCmdListener, ECVoIPCallManager.OnThirdMemberVideoListener {
        /**
         * One list serves all three listener interfaces, whose callbacks share the
         * onResult(ECError) signature.
         */
        final List<Integer> codes = new ArrayList<Integer>();

        @Override
        public void onResult(ECError error) {
            codes.add(error.errorCode);
        }

        /**
         * Waits for exactly count codes and returns the live list, not a copy; the list only
         * grows, so counts passed later must include earlier results.
         */
        List<Integer> await(final int count) throws Exception {
            AppTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return codes.size() == count;
                }
            });
            return codes;
        }
    }

    @Test
    public void invitedAccountRingsAndJoinsTheConferenceOnAnswering() throws Exception {
        String meetingNo = conferenceCall();
        Results results = new Results();
        calls.inviteJoinThreePartConf(meetingNo, "38_lisi", "38_zhangsan", results);
        calls.inviteJoinThreePartConf("99999999", "38_lisi", "38_zhangsan", results);
        // The listener is told 0 for each invite first, then 200 for the real conference and
        // ImCloudMeetings.NO_MEETING for the unknown number.
        assertEquals(Arrays.asList(0, 0, 200, ImCloudMeetings.NO_MEETING), results.await(4));

        String callId = null;
        synchronized (lisi) {
            for (String what : lisi) {
                // Finds the peer's "incoming <id> from <number>" line for the conference call;
                // token 1 of the split is the call id. Null user data lines are skipped, and
                // callId stays null if no such line exists.
                if (what != null && what.endsWith(" from " + meetingNo)) {
                    callId = what.split(" ")[1];
                }
            }
        }
        assertEquals(200, ImCloudCalls.getInstance().answer(KEY, "38_lisi", callId));
        // Answering that invitation marks 38_lisi as joined in the conference itself.
        assertTrue(ImCloudMeetings.getInstance().find(meetingNo).members.get("38_lisi").joined);
    }

    @Test
    public void restCommandForAKnownMemberIsTakenAndForAnUnknownOneRefused() throws Exception {
        Results results = new Results();
        calls.sendCmdToRest(1, "38_lisi", "开会", results);
        calls.sendCmdToRest(1, "38_nobody", "开会", results);
        // As with invitations: 0 for each command first, then 200 for the known account and
        // ImCloud.NO_ACCOUNT for the unknown one.
        assertEquals(Arrays.asList(0, 0, 200, ImCloud.NO_ACCOUNT), results.await(4));
        List<String> commands = ImCloudRest.getInstance().getCommands();
        // The REST side records the command as "<sender> <type> <target> <text>".
        assertEquals("38_zhangsan 1 38_lisi 开会", commands.get(commands.size() - 1));
    }

    @Test
    public void conferenceMembersVideoIsRequestedAndCancelledButAOneToOneCallHasNone() throws Exception {
        conferenceCall();
        Results results = new Results();
        calls.requestCurrentThreePartMemberVideo(null, results);
        assertEquals(Arrays.asList(200), results.await(1));
        calls.cancelCurrentThreePartMemberVideo(results);
        // The same Results is reused, so each await counts all codes so far.
        assertEquals(Arrays.asList(200, 200), results.await(2));
        calls.releaseCall(ECDevice.getECVoIPSetupManager().getCurrentCall());
        waitForEvent("ECCALL_RELEASED 200");

        answeredCall();
        calls.requestCurrentThreePartMemberVideo(null, results);
        // In a one-to-one call the same request gets 170002, where in the conference it got 200.
        assertEquals(Arrays.asList(200, 200, 170002), results.await(3));
    }

    @Test
    public void loudSpeakerIsReadBack() {
        ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
        setup.enableLoudSpeaker(true);
        assertTrue(setup.getLoudSpeakerStatus());
    }

    @Test
    public void emptyCalleeFailsAndAVideoCallGoesOnWithoutACamera() throws Exception {
        // An empty callee makes makeCall return null and produce just one event, FAILED 170002; an
        // unknown account instead returns an empty string (see busyOnlyWhileACallRuns).
        assertNull(calls.makeCall(ECVoIPCallManager.CallType.VIDEO, ""));
        assertEquals(Collections.singletonList("ECCALL_FAILED 170002"), events());

        // With the camera infos cleared and the SDK logged in again, no camera is listed, yet the
        // video call below is still answered.
        ShadowCamera.clearCameraInfo();
        AppTestSupport.sdkLogin("38_zhangsan");
        assertEquals(0, ECDevice.getECVoIPSetupManager().getCameraInfos().length);
        ECDevice.getECVoIPSetupManager().setCaptureView(new SurfaceView(ECApplication.getInstance()));
        answeredCall(ECVoIPCallManager.CallType.VIDEO);
        // Pending main looper work runs first, so a capture start it might hold cannot be missed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(capture());
    }

    @Test
    public void busyOnlyWhileACallRuns() throws Exception {
        // An unknown account returns an empty call id and then fails with 170015.
        assertEquals("", calls.makeCall(ECVoIPCallManager.CallType.VOICE, "38_nobody"));
        waitForEvent("ECCALL_FAILED 170015");

        calls.makeCall(ECVoIPCallManager.CallType.VOICE, "38_lisi");
        waitForEvent("ECCALL_ALERTING 200");
        // A second call while the first is still ringing fails with 170486 and adds no other event
        // for either call.
        calls.makeCall(ECVoIPCallManager.CallType.VOICE, "38_lisi");
        waitForEvent("ECCALL_FAILED 170486");
        assertEquals(Arrays.asList("ECCALL_FAILED 170015", "ECCALL_PROCEEDING 200", "ECCALL_ALERTING 200",
                "ECCALL_FAILED 170486"), events());
    }

    /** Whether an incoming call's ring has sounded. */
    private static boolean rang() {
        // Treats a played TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL as the ring; any other tone does not
        // count.
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            if (tone.type() == ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSecondIncomingCallDuringACallIsRefusedWithoutRinging() throws Exception {
        answeredCall();
        // During an answered call, a second incoming call is declined towards the dialler with
        // REMOTE_CALL_DECLINED and never rings.
        ImCloudCalls.getInstance().dial(KEY, "38_lisi", "38_zhangsan", 0, null);
        waitForLisi("failed " + SdkErrorCode.REMOTE_CALL_DECLINED);
        assertFalse(rang());
    }

    @Test
    public void whileASystemCallIsHeldACallFailsBusyAndAnIncomingOneDoesNotRing() throws Exception {
        TelephonyManager phone = (TelephonyManager) ECApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // While the shadow TelephonyManager reports an off-hook system call, an outgoing call
        // fails with the same 170486 as a running VoIP call, and an incoming one is declined
        // without ringing.
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        calls.makeCall(ECVoIPCallManager.CallType.VOICE, "38_lisi");
        waitForEvent("ECCALL_FAILED 170486");

        ImCloudCalls.getInstance().dial(KEY, "38_lisi", "38_zhangsan", 0, null);
        waitForLisi("failed " + SdkErrorCode.REMOTE_CALL_DECLINED);
        assertFalse(rang());
    }
}
