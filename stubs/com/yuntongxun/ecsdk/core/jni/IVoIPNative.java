package com.yuntongxun.ecsdk.core.jni;

import android.hardware.Camera;

import com.yuntongxun.cloud.ImCloudCalls;
import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECClientService;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.core.call.cache.CallServiceCache;
import com.yuntongxun.ecsdk.core.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the native voice and video engine. It carries no media: no sound or frame is
 * encoded, sent, played or drawn, so a video call's remote view stays empty, and nothing is
 * recorded. It describes the device's cameras (android.hardware.Camera), keeps the camera chosen
 * for capture and the user the remote view is bound to, keeps the calls' state and does their
 * signalling, voice or video, through the IM cloud stand-in (ImCloudCalls), as the logged-in
 * account's device, and reports the engine's call events to the registered callback from its own
 * thread: 10 proceeding, 3 alerting, 4 answered, 1 failed, 7 released, 2 incoming, 6 paused by
 * the other side, 15 DTMF (the tone's character code), 12/11 media type switch request/answer or
 * switch (1 video, 0 voice), 90030/90031 pause/resume results.
 */
public class IVoIPNative {

    /** Told the outcome of a request that the engine answered with a serial number. */
    public interface Results {
        void onResult(int serialNum, int errorCode, String result);
    }

    /** The engine's thread; a daemon, so that it never keeps the process alive. */
    private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "voip-engine");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Object target;
    private static Method callback;
    private static String appKey;
    private static String userId;
    private static Results results;
    /** call id -> whether it was answered */
    private static final Map<String, Boolean> calls = new HashMap<String, Boolean>();
    /** call id -> the media type the other side asked for last */
    private static final Map<String, Integer> asked = new HashMap<String, Integer>();
    /** The camera chosen for capture. */
    private static int camera;
    /** The user whose video the remote view is bound to. */
    private static String videoUser;
    private static int serial;

    private static final ImCloudCalls.Device device = new ImCloudCalls.Device() {
        @Override
        public void onIncoming(String callId, String caller, int callType, String userData) {
            try {
                JSONObject body = new JSONObject().put("callid", callId).put("caller", caller)
                        .put("calltype", callType);
                track(callId, false);
                report(2, null, body.toString(), 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onProceeding(String callId) {
            report(10, callId, "", 0);
        }

        @Override
        public void onAlerting(String callId) {
            report(3, callId, "", 0);
        }

        @Override
        public void onAnswered(String callId) {
            track(callId, true);
            report(4, callId, "", 0);
        }

        @Override
        public void onFailed(String callId, int reason) {
            untrack(callId);
            report(1, callId, "", reason);
        }

        @Override
        public void onReleased(String callId) {
            untrack(callId);
            report(7, callId, "", 0);
        }

        @Override
        public void onPaused(String callId, boolean paused) {
            report(paused ? 6 : 4, callId, "", 0);
        }

        @Override
        public void onDtmf(String callId, char tone) {
            report(15, callId, "", tone);
        }

        @Override
        public void onMediaType(String callId, int callType, boolean request) {
            if (request) {
                synchronized (IVoIPNative.class) {
                    asked.put(callId, callType);
                }
            }
            report(request ? 12 : 11, callId, "", callType);
        }
    };

    /** The engine's signalling connection for the logged-in account; a null user disconnects. */
    public static synchronized void connect(String key, String user, Results listener) {
        if (userId != null) {
            ImCloudCalls.getInstance().detach(appKey, userId);
        }
        appKey = key;
        userId = user;
        results = listener;
        calls.clear();
        if (user != null) {
            ImCloudCalls.getInstance().attach(key, user, device);
        }
    }

    private static synchronized void track(String callId, boolean answered) {
        calls.put(callId, answered);
    }

    private static synchronized void untrack(String callId) {
        calls.remove(callId);
    }

    private static synchronized boolean isAnswered(String callId) {
        return Boolean.TRUE.equals(calls.get(callId));
    }

    /**
     * Calls the registered callback on the engine's thread, a moment later, as the network would:
     * the call that caused the event has returned by then.
     */
    private static void report(final int what, final String callId, final String body, final int error) {
        events.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    callback.invoke(target, what, callId, body, error);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private static synchronized String result(int code) {
        return "retvalue:" + code + ", serialNum:" + (++serial);
    }

    /**
     * @return the device's cameras, named "Camera i, Facing front|back, Orientation o", with the
     * preview sizes each offers at its highest frame rate; a camera that cannot be opened now has
     * no capabilities
     */
    public static CameraInfo[] getCameraInfo() {
        CameraInfo[] infos = new CameraInfo[Camera.getNumberOfCameras()];
        for (int i = 0; i < infos.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            infos[i] = new CameraInfo();
            infos[i].name = "Camera " + i + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? "front" : "back") + ", Orientation " + info.orientation;
            try {
                Camera device = Camera.open(i);
                Camera.Parameters parameters = device.getParameters();
                device.release();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                int fps = Collections.max(parameters.getSupportedPreviewFrameRates());
                infos[i].caps = new CameraCapability[sizes.size()];
                for (int j = 0; j < sizes.size(); j++) {
                    infos[i].caps[j] = new CameraCapability();
                    infos[i].caps[j].width = sizes.get(j).width;
                    infos[i].caps[j].height = sizes.get(j).height;
                    infos[i].caps[j].maxFPS = fps;
                }
            } catch (RuntimeException e) {
                // In use, such as by the capture: no capabilities.
            }
        }
        return infos;
    }

    /** @return the camera chosen for capture */
    public static synchronized int getSelectedCamera() {
        return camera;
    }

    /** Registers the object and its method (int what, String callId, String body, int error). */
    public static synchronized void setVoIPCallBackParams(Object object, String method, String jniSig) {
        try {
            callback = object.getClass().getMethod(method, int.class, String.class, String.class, int.class);
            target = object;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(method + jniSig, e);
        }
    }

    /** @return for type 3, the call's data from the cloud ("key=value;..."), else "" */
    public static String getUserData(int type, String key) {
        return type == 3 ? ImCloudCalls.getInstance().getUserData(key) : "";
    }

    /**
     * A callback call, which the cloud places between the caller's and the called account; its
     * outcome goes to the results listener under the answer's serial number, one of the service's
     * sequence.
     */
    public static String makeCallBack(String callId, String caller, String called, String payload, String user,
                                      int flag) {
        final int serialNum = ECClientService.nextSerialNum();
        final Results listener = results;
        int code = ImCloudCalls.getInstance().callBack(appKey, caller, called, new ImCloudCalls.Outcome() {
            @Override
            public void onOutcome(int outcome) {
                listener.onResult(serialNum, outcome, null);
            }
        });
        return "retvalue:" + code + ", serialNum:" + serialNum;
    }

    /** Binds the remote view to the user's video, which no frame reaches; null unbinds it. */
    public static synchronized void setVideoView(String user) {
        videoUser = user;
    }

    /** Chooses the camera to capture with; its size, rate and rotation are the capture's own. */
    public static synchronized void selectCamera(int cameraId, int capabilityIndex, int fps, int rotate,
                                                 boolean changeable, float scale) {
        camera = cameraId;
    }

    public static int setCodecRed(int value) {
        return 0;
    }

    public static String pauseCall(String callId) {
        return pauseOrResume(callId, true);
    }

    public static String resumeCall(String callId) {
        return pauseOrResume(callId, false);
    }

    /** Pauses or resumes an answered call on both sides; the result comes as event 90030 or 90031. */
    private static String pauseOrResume(String callId, boolean pause) {
        if (!isAnswered(callId)) {
            return result(SdkErrorCode.NO_CALLID);
        }
        int code = ImCloudCalls.getInstance().pause(appKey, userId, callId, pause);
        report(pause ? 90030 : 90031, callId, "{\"type\":0}", code);
        return result(0);
    }

    /** Sends a DTMF tone to the other side of the call. */
    public static int sendDTMF(String callId, char tone) {
        int code = ImCloudCalls.getInstance().dtmf(appKey, userId, callId, tone);
        return code == 200 ? 0 : code;
    }

    /** Asks the other side to switch the call to the type (0 voice, 1 video); no video is rendered. */
    public static int requestSwitchCallMediaType(String callId, int callType) {
        int code = ImCloudCalls.getInstance().requestMediaType(appKey, userId, callId, callType);
        return code == 200 ? 0 : code;
    }

    /** Accepts or ignores the other side's request to switch the media type; an accepted one switches this side too. */
    public static int responseSwitchCallMediaType(String callId, boolean accept) {
        int code = ImCloudCalls.getInstance().answerMediaType(appKey, userId, callId, accept);
        Integer type;
        synchronized (IVoIPNative.class) {
            type = asked.remove(callId);
        }
        if (code == 200 && accept && type != null) {
            report(11, callId, "", type);
        }
        return code == 200 ? 0 : code;
    }

    public static int startRecordPlayout(String callId, String path) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    public static int stopRecordPlayout(String callId) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    public static int startRecordMicrophone(String path) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    public static int stopRecordMicrophone() {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    public static int startRecordSendVoice(String path) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    public static int stopRecordSendVoice() {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    public static int setBeautyFilter(boolean enabled) {
        return SdkErrorCode.NOT_SUPPORT_FUNC;
    }

    /**
     * Places a call through the cloud, with the nickname and phone number set for callees.
     *
     * @return the call's id; "" when not connected or the callee is no account of the app
     */
    public static String makeCall(int callType, String called) {
        String user;
        String key;
        synchronized (IVoIPNative.class) {
            user = userId;
            key = appKey;
        }
        if (user == null) {
            return "";
        }
        String userData = "nickname=" + StringUtils.safeString(CallServiceCache.getNickName()) + ";phone="
                + StringUtils.safeString(CallServiceCache.getPhoneNumber());
        String callId = ImCloudCalls.getInstance().dial(key, user, called, callType, userData);
        if (callId != null) {
            track(callId, false);
        }
        return StringUtils.safeString(callId);
    }

    /** The ringback is played by the SDK's tone player. */
    public static void enableRingBackTone(String callId) {
    }

    public static int acceptCall(String callId, int callType) {
        int code = ImCloudCalls.getInstance().answer(appKey, userId, callId);
        if (code == 200) {
            track(callId, true);
            report(4, callId, "", 0);
        }
        return code == 200 ? 0 : code;
    }

    public static int rejectCall(String callId, int reason) {
        int code = ImCloudCalls.getInstance().reject(appKey, userId, callId, reason);
        untrack(callId);
        report(7, callId, "", 0);
        return code == 200 ? 0 : code;
    }

    /** @return -1: the engine's own record of the call's type is used */
    public static int getCallType(String callId) {
        return -1;
    }

    public static int releaseCall(String callId, int reason) {
        int code = ImCloudCalls.getInstance().hangUp(appKey, userId, callId);
        untrack(callId);
        report(7, callId, "", 0);
        return code == 200 ? 0 : code;
    }
}
