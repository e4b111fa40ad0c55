/*
 * Drives ECMeetingManager against the IM cloud's meetings after the account reaches
 * CONNECT_SUCCESS through LauncherActivity. Every asynchronous listener passes its answer to
 * answered, which stores the error and the value in result. await blocks until an error is
 * present, returns its code and clears only the error, so result[1] still holds the value for the
 * caller to read. Meeting notices pushed to the listener build up in notices, and awaitNotice
 * waits until the newest one has a given type. tearDown clears the user, logs out, uninitialises
 * the device and idles the main looper so the next test starts without a session.
 */
package com.yuntongxun.ecsdk;

import android.os.Looper;

import com.quatenor.app.AppTestSupport;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.AppCredentials;
import com.quatenor.app.core.ClientUser;
import com.quatenor.app.ui.ClientManager;
import com.quatenor.app.ui.LauncherActivity;
import com.yuntongxun.cloud.ImCloudMeetings;
import com.yuntongxun.ecsdk.core.setup.MeetingParams;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneControlMicMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Meetings through ECDevice.getECMeetingManager() after the account's IM login from the main
 * screen; the other members act through the IM cloud's meetings, as their devices would.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /**
     * Every test except the video and intercom ones uses the multi-voice type.
     */
    private static final ECMeetingManager.ECMeetingType VOICE = ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE;

    private ECMeetingManager manager;
    /**
     * Every meeting message received, in arrival order; it is never cleared within a test, so
     * awaitNotice looks only at the last entry.
     */
    private final List<ECMeetingMsg> notices = new ArrayList<ECMeetingMsg>();
    /** The last result: its error, then its value. */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        AppTestSupport.hostSdkService();
        // The user carries the app key and token from AppCredentials, so starting LauncherActivity
        // logs this account in; the manager is fetched only after the connect state reaches
        // CONNECT_SUCCESS.
        ClientUser user = new ClientUser("38_zhangsan");
        user.setAppKey(AppCredentials.getAppKey());
        user.setAppToken(AppCredentials.getAppToken());
        AccountHelper.setClientUser(user);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ClientManager.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
            }
        });
        manager = ECDevice.getECMeetingManager();
        manager.setOnMeetingListener(new ECMeetingManager.OnMeetingListener() {
            @Override
            public void onReceiveMeetingMsg(ECMeetingMsg msg) {
                notices.add(msg);
            }

            @Override
            public void onVideoRatioChanged(VideoRatio ratio) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Waiting on onLogout makes unInitial run only after logout has finished.
        AccountHelper.setClientUser(null);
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
        // Idling the main looper runs whatever logout and unInitial posted there before the next
        // test begins.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shared by every create and join call; the meeting number arrives as the value.
     */
    private final ECMeetingManager.OnCreateOrJoinMeetingListener created = new ECMeetingManager.OnCreateOrJoinMeetingListener() {
        @Override
        public void onCreateOrJoinMeeting(ECError error, String meetingNo) {
            answered(error, meetingNo);
        }
    };

    /**
     * The only place result is written; listeners record their answer here and never block.
     */
    private void answered(ECError error, Object value) {
        result[0] = error;
        result[1] = value;
    }

    /** @return the result's error code, once it has come */
    private int await() throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A success also carries an ECError, with code 200, so a non-null error marks any
                // answer, even one whose value is null.
                return result[0] != null;
            }
        });
        // Example: a successful create returns 200 and leaves the meeting number in result[1].
        int code = ((ECError) result[0]).errorCode;
        result[0] = null;
        return code;
    }

    private <T extends ECMeetingMsg> T awaitNotice(final Class<T> type) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest notice counts: if the newest is already of this type before the
                // expected event arrives, the wait returns at once with that older notice.
                return !notices.isEmpty() && type.isInstance(notices.get(notices.size() - 1));
            }
        });
        return type.cast(notices.get(notices.size() - 1));
    }

    /** Creates a voice meeting that the account joins; @return its number */
    private String createJoinedMeeting() throws Exception {
        // Auto-join is left at its default, which the creation test shows puts the creator into
        // the meeting.
        MeetingParams params = new MeetingParams();
        params.setName("周会");
        manager.createMultiMeeting(params, VOICE, created);
        assertEquals(200, await());
        return (String) result[1];
    }

    private List<ECMeetingMember> members(String meetingNo) throws Exception {
        manager.queryMeetingMembers(VOICE, meetingNo, new ECMeetingManager.OnQueryMeetingMembersListener() {
            @Override
            public void onQueryMeetingMembers(ECError error, List<ECMeetingMember> members) {
                answered(error, members);
            }
        });
        assertEquals(200, await());
        // Unchecked cast: the value that answered stored here is the listener's member list.
        return (List<ECMeetingMember>) result[1];
    }

    @Test
    public void createdVoiceMeetingIsJoinedAndListsItsCreatorAsAdmin() throws Exception {
        String meetingNo = createJoinedMeeting();

        // Checked both on the cloud and through queryMeetingMembers: the creator is the only
        // member and holds the admin role.
        assertTrue(ImCloudMeetings.getInstance().find(meetingNo).members.get("38_zhangsan").joined);
        List<ECMeetingMember> members = members(meetingNo);
        assertEquals(1, members.size());
        assertEquals("38_zhangsan", members.get(0).getNumber());
        assertEquals("admin", members.get(0).getRole());
    }

    @Test
    public void invitedMemberWhoJoinsIsAnnouncedAndCanBeSilencedAndRemoved() throws Exception {
        String meetingNo = createJoinedMeeting();
        // The invite is answered with 200 before the member joins; the join notice comes only when
        // the cloud's join is called for that member.
        manager.inviteMembers(meetingNo, new String[]{"38_lisi"}, false, new ECMeetingManager.OnInviteMembersJoinListener() {
            @Override
            public void onInviteMembersJoin(ECError error, String value) {
                answered(error, value);
            }
        });
        assertEquals(200, await());

        ImCloudMeetings.getInstance().join(meetingNo, "38_lisi");
        ECVoiceMeetingJoinMsg joined = awaitNotice(ECVoiceMeetingJoinMsg.class);
        assertEquals(meetingNo, joined.getMeetingNo());
        assertEquals(Arrays.asList("38_lisi"), Arrays.asList(joined.getWhos()));

        // ForbidOptions with canSpeak false mutes the member, and the cloud record's canSpeak flag
        // confirms it.
        ECMeetingMsg.ForbidOptions options = new ECMeetingMsg.ForbidOptions();
        options.setCanSpeak(false);
        manager.setMemberSpeakListen(VOICE, meetingNo, "38_lisi", options, new ECMeetingManager.OnSetMemberSpeakListener() {
            @Override
            public void onResult(ECError error) {
                answered(error, null);
            }
        });
        assertEquals(200, await());
        assertFalse(ImCloudMeetings.getInstance().find(meetingNo).members.get("38_lisi").canSpeak);

        manager.removeMember(VOICE, meetingNo, "38_lisi", new ECMeetingManager.OnRemoveMemberListener() {
            @Override
            public void onRemoveMember(ECError error, String value) {
                answered(error, value);
            }
        });
        assertEquals(200, await());
        // After the removal only the creator is listed.
        assertEquals(1, members(meetingNo).size());
    }

    @Test
    public void meetingsAreListedAndDismissedByTheirAdminOnly() throws Exception {
        MeetingParams params = new MeetingParams();
        // With auto-join off the account creates the meeting without being in it, yet it is still
        // the admin, as the dismissal below shows.
        params.setAutoJoin(false);
        manager.createMultiMeeting(params, VOICE, created);
        assertEquals(200, await());
        String meetingNo = (String) result[1];
        // A second meeting whose admin is the other member, made directly on the cloud, so the
        // account can see it listed but cannot dismiss it.
        String other = ImCloudMeetings.getInstance().create(ImCloudMeetings.VOICE, "", "38_lisi", false, null);

        manager.listAllMeetings(VOICE, "", new ECMeetingManager.OnListAllMeetingsListener() {
            @Override
            public void onListAllMeetings(ECError error, List<String> meetingNos) {
                answered(error, meetingNos);
            }
        });
        assertEquals(200, await());
        // Requires only that both meetings are present, in any order, alongside whatever else the
        // listing holds.
        assertTrue(((List) result[1]).containsAll(Arrays.asList(meetingNo, other)));

        ECMeetingManager.OnDismissMeetingListener dismissed = new ECMeetingManager.OnDismissMeetingListener() {
            @Override
            public void onDismissMeeting(ECError error, String value) {
                answered(error, value);
            }
        };
        // Three outcomes: the account's own meeting is removed from the cloud, the other member's
        // meeting is refused with NO_RIGHT, and an unknown number gives NO_MEETING.
        manager.dismissMeeting(VOICE, meetingNo, dismissed);
        assertEquals(200, await());
        assertNull(ImCloudMeetings.getInstance().find(meetingNo));
        manager.dismissMeeting(VOICE, other, dismissed);
        assertEquals(ImCloudMeetings.NO_RIGHT, await());
        manager.dismissMeeting(VOICE, "99999999", dismissed);
        assertEquals(ImCloudMeetings.NO_MEETING, await());
    }

    @Test
    public void intercomMicGoesToOneMemberAtATime() throws Exception {
        // An intercom meeting names its members at creation; the join notice names the member who
        // joined.
        manager.createInterphoneMeeting(new String[]{"38_lisi"}, created);
        assertEquals(200, await());
        String meetingNo = (String) result[1];
        ImCloudMeetings.getInstance().join(meetingNo, "38_lisi");
        assertEquals("38_lisi", awaitNotice(ECInterPhoneJoinMsg.class).getWho());

        ECMeetingManager.OnControlMicListener mic = new ECMeetingManager.OnControlMicListener() {
            @Override
            public void onControlMic(ECError error, boolean micOn, String member) {
                answered(error, member);
            }
        };
        // Taking the mic reports the account itself as holder; while the account holds it, the
        // cloud refuses the other member with MIC_BUSY.
        manager.controlInterphoneMic(true, meetingNo, mic);
        assertEquals(200, await());
        assertEquals("38_zhangsan", result[1]);
        assertEquals(ImCloudMeetings.MIC_BUSY, ImCloudMeetings.getInstance().controlMic(meetingNo, "38_lisi", true));

        // Releasing the mic lets the other member take it, which reaches the account as an
        // ECInterPhoneControlMicMsg naming that member.
        manager.controlInterphoneMic(false, meetingNo, mic);
        assertEquals(200, await());
        ImCloudMeetings.getInstance().controlMic(meetingNo, "38_lisi", true);
        assertEquals("38_lisi", awaitNotice(ECInterPhoneControlMicMsg.class).getWho());
    }

    @Test
    public void videoMeetingFramesAndAJoinedMembersVideoAreGrantedAndCancelled() throws Exception {
        manager.createMultiMeeting(new MeetingParams(), ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO, created);
        assertEquals(200, await());
        String meetingNo = (String) result[1];
        // obtainVideo answers with the coverFrame flag, expected true here.
        manager.obtainVideo(true, meetingNo, new ECMeetingManager.OnObtainVideoFrameListener() {
            @Override
            public void onObtainVideoFrame(ECError error, boolean coverFrame) {
                answered(error, coverFrame);
            }
        });
        assertEquals(200, await());
        assertEquals(true, result[1]);

        ECMeetingManager.OnMemberVideoListener video = new ECMeetingManager.OnMemberVideoListener() {
            @Override
            public void onMemberVideo(ECError error, boolean request, String no, String member) {
                // Packs the request flag and the member into one string, e.g. "true " followed by
                // the member id after a request.
                answered(error, request + " " + member);
            }
        };
        // requestMemberVideo returns a code at once and also calls back later: NO_MEMBER while the
        // member has not joined, and 0 once it has, after which the listener's answer is awaited.
        assertEquals(ImCloudMeetings.NO_MEMBER, manager.requestMemberVideo(meetingNo, "", "38_lisi", "127.0.0.1", 0, video));
        ImCloudMeetings.getInstance().join(meetingNo, "38_lisi");
        assertEquals(0, manager.requestMemberVideo(meetingNo, "", "38_lisi", "127.0.0.1", 0, video));
        assertEquals(200, await());
        assertEquals("true 38_lisi", result[1]);
        assertEquals(0, manager.cancelMemberVideo(meetingNo, "", "38_lisi", "127.0.0.1", 0, video));
        assertEquals(200, await());
        // Cancelling calls back with the request flag false.
        assertTrue(((String) result[1]).startsWith("false "));
    }

    @Test
    public void meetingRequestsWhileInAMeetingAreBusy() throws Exception {
        String meetingNo = createJoinedMeeting();

        // While the account is in a meeting, both another create and a join of the same meeting
        // are refused with SDK_CALL_BUSY through the listener.
        manager.createMultiMeeting(new MeetingParams(), VOICE, created);
        assertEquals(SdkErrorCode.SDK_CALL_BUSY, await());
        manager.joinMeeting(meetingNo, "", VOICE, created);
        assertEquals(SdkErrorCode.SDK_CALL_BUSY, await());
    }

    @Test
    public void joinedMeetingIsLeftOnExitAndAOneToOneCallThenReachesTheVoipListener() throws Exception {
        // The other member makes this meeting on the cloud, so the account joins it instead of
        // creating it.
        String meetingNo = ImCloudMeetings.getInstance().create(ImCloudMeetings.VOICE, "", "38_lisi", false, null);
        manager.joinMeeting(meetingNo, "", VOICE, created);
        assertEquals(200, await());
        assertEquals(meetingNo, result[1]);
        assertTrue(ImCloudMeetings.getInstance().find(meetingNo).members.get("38_zhangsan").joined);

        // exitMeeting returns true and takes effect on the cloud at once, but the VoIP setup's
        // current call clears asynchronously, hence the wait before dialling.
        assertTrue(manager.exitMeeting(VOICE));
        assertFalse(ImCloudMeetings.getInstance().find(meetingNo).members.get("38_zhangsan").joined);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ECDevice.getECVoIPSetupManager().getCurrentCall() == null;
            }
        });

        final List<ECVoIPCallManager.VoIPCall> events = new ArrayList<ECVoIPCallManager.VoIPCall>();
        ECVoIPCallManager calls = ECDevice.getECVoIPCallManager();
        // Only call events matter here; the other VoIP callbacks are left empty.
        calls.setOnVoIPCallListener(new ECVoIPCallManager.OnVoIPListener() {
            @Override
            public void onCallEvents(ECVoIPCallManager.VoIPCall call) {
                events.add(call);
            }

            @Override
            public void onDtmfReceived(String callId, char dtmf) {
            }

            @Override
            public void onMediaDestinationChanged(VoipMediaChangedInfo info) {
            }

            @Override
            public void onSwitchCallMediaTypeRequest(String callId, ECVoIPCallManager.CallType type) {
            }

            @Override
            public void onSwitchCallMediaTypeResponse(String callId, ECVoIPCallManager.CallType type) {
            }

            @Override
            public void onVideoRatioChanged(VideoRatio ratio) {
            }
        });
        // The test passes once any call event arrives, which shows that a call made after the
        // meeting reaches this listener.
        calls.makeCall(ECVoIPCallManager.CallType.VOICE, "38_lisi");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
    }
}
