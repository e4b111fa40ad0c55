package com.yuntongxun.ecsdk.core.jni;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.cloud.ImCloudMeetings;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the native meeting engine, which this build lacks: it acts on the IM cloud
 * stand-in's meetings as the SDK's logged-in account. Each request answers
 * "retvalue:0, serialNum:n" at once and then, from the engine's own thread, calls the registered
 * callback (event, result, code, n) with the cloud's answer; the cloud's notifications for the
 * account arrive as event 9. Video windows and frames are not rendered: a member's video is only
 * granted, and the window calls answer 0.
 */
public class IMeetingNativeInterface {

    private static Object target;
    private static Method callback;
    private static int lastSerial;
    private static int lastVideoPort = 40000;
    /** "meetingNo/account" -> where the engine receives that member's video */
    private static final Map<String, String> videoSources = new HashMap<String, String>();
    private static final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "meeting-engine");
            t.setDaemon(true);
            return t;
        }
    });

    public static void setMeetingCallBackParams(Object service, String method, String signature) {
        try {
            callback = service.getClass().getMethod(method, int.class, String.class, int.class, int.class);
            target = service;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(method + signature, e);
        }
        cloud().setDevice(new ImCloudMeetings.Device() {
            @Override
            public void onNotice(String account, String json) {
                if (account.equals(AccountInfo.getUserId())) {
                    post(9, json, 200, 0);
                }
            }
        });
    }

    private static ImCloudMeetings cloud() {
        return ImCloudMeetings.getInstance();
    }

    private static String me() {
        return AccountInfo.getUserId();
    }

    private static void post(final int event, final String result, final int code, final int serial) {
        final Object service = target;
        final Method method = callback;
        thread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(service, event, result, code, serial);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Answers the request now and its result later, under a new serial number. */
    private static synchronized String reply(int event, String result, int code) {
        int serial = ++lastSerial;
        post(event, result, code, serial);
        return "retvalue:0, serialNum:" + serial;
    }

    public static String createMultimediaMeeting(int type, String name, String key, String account, int mode,
                                                 int frameRate, int quality, boolean record, String topic,
                                                 int timeout, String title) {
        return reply(1, cloud().create(type, name, me(), mode == 2, null), 200);
    }

    public static String createInterphoneMeeting(String[] members, int displayScale) {
        return reply(7, cloud().create(ImCloudMeetings.INTERCOM, "", me(), false, members), 200);
    }

    public static String queryMeetingMembers(int type, String meetingNo) {
        String members = cloud().members(meetingNo);
        return reply(2, members == null ? "" : members, members == null ? ImCloudMeetings.NO_MEETING : 200);
    }

    public static String queryMultiMediaMeetings(int type, String account) {
        return reply(4, cloud().list(type, account), 200);
    }

    public static String dismissMultiMediaMeeting(int type, String meetingNo) {
        return reply(3, meetingNo, cloud().dismiss(meetingNo, me()));
    }

    /** silent: the removed member is not told. */
    public static String deleteMemberMultiMediaMeeting(int type, String meetingNo, String member, boolean silent) {
        return reply(6, meetingNo, cloud().remove(meetingNo, me(), member, !silent));
    }

    /** members: {"members":[{"useracc":...,"isvoip":0|1}]}. */
    public static String inviteJoinMultiMediaMeeting(String meetingNo, String members, boolean transfer,
                                                     boolean joinTransfer, String inviter, String meetingName,
                                                     String phone) {
        List<String> accounts = new ArrayList<String>();
        JsonArray array = JsonParser.parseString(members).getAsJsonObject().getAsJsonArray("members");
        for (JsonElement item : array) {
            accounts.add(item.getAsJsonObject().get("useracc").getAsString());
        }
        return reply(5, meetingNo, cloud().invite(meetingNo, me(), accounts.toArray(new String[0])));
    }

    public static String controlInterphoneMic(boolean on, String meetingNo) {
        int code = cloud().controlMic(meetingNo, me(), on);
        ImCloudMeetings.Meeting meeting = cloud().find(meetingNo);
        return reply(8, meeting == null || meeting.mic == null ? "" : meeting.mic, code);
    }

    /** state: 1 when the member may listen. */
    public static String setMemberSpeakListen(int type, String meetingNo, String account, boolean forbid, int state) {
        return reply(259, "", cloud().setSpeakListen(meetingNo, me(), account, !forbid, state == 1));
    }

    public static String obtainVideo(boolean request, String meetingNo) {
        return reply(request ? 10 : 11, meetingNo, cloud().find(meetingNo) == null ? ImCloudMeetings.NO_MEETING : 200);
    }

    public static int resetVideoMeetingWindow(String displayView, Object window) {
        return 0;
    }

    public static void setVideoMeetingAddr(String address) {
    }

    /** A joined member's video: answered at once, then event 12 with {"meetingId", "sip"}. */
    public static int requestMemberVideo(String meetingNo, String password, String displayView, String account,
                                         String address, int ssrc, String ip, String port) {
        ImCloudMeetings.Meeting meeting = cloud().find(meetingNo);
        if (meeting == null) {
            return ImCloudMeetings.NO_MEETING;
        }
        ImCloudMeetings.Member member = meeting.members.get(account);
        if (member == null || !member.joined) {
            return ImCloudMeetings.NO_MEMBER;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("meetingId", meetingNo);
        reply.addProperty("sip", account);
        post(12, reply.toString(), 200, 0);
        return 0;
    }

    /**
     * Where the engine receives a meeting member's video for a three-party call: {"videoSource",
     * "port", "crypto", "cryptokey"}, a port and key made once for each member of each meeting.
     */
    public static synchronized String getMemberVideoSource(String meetingNo, String account) {
        String key = meetingNo + "/" + account;
        if (!videoSources.containsKey(key)) {
            JsonObject source = new JsonObject();
            source.addProperty("videoSource", "127.0.0.1");
            source.addProperty("port", String.valueOf(lastVideoPort += 2));
            source.addProperty("crypto", "AES_CM_128_HMAC_SHA1_80");
            source.addProperty("cryptokey", new BigInteger(240, new SecureRandom()).toString(16));
            videoSources.put(key, source.toString());
        }
        return videoSources.get(key);
    }

    public static int stopMemberVideo(String meetingNo, String password, String displayView, String address, int ssrc) {
        return 0;
    }

    public static void releaseVideoConference() {
    }
}
