/*
 * Every request method calls the service, which returns an answer string. request parses that
 * answer, files the listener under the answer's serial number (or under a fresh negative key when
 * the request is refused), and reports a refusal at once. Later the service calls back through the
 * RemoteCallback registered in the constructor, and answer removes the listener under that serial
 * on the main thread and calls it with a value that depends on its type. Notifications arrive on
 * UiCallback and go to the meeting listener, member video results skip the serial map, and release
 * unregisters both callbacks and forgets every waiting listener.
 */
package com.yuntongxun.ecsdk.core.call.meeting;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.core.CallBridge;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.ECSdkCoreImpl;
import com.yuntongxun.ecsdk.core.QueryResult;
import com.yuntongxun.ecsdk.core.groupcallback.RemoteCallback;
import com.yuntongxun.ecsdk.core.groupcallback.UiCallback;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.service.IMeetingService;
import com.yuntongxun.ecsdk.core.setup.MeetingParams;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Meetings, through the SDK service's meeting side. Each request's listener waits under the
 * serial number of the service's answer until the result with that number comes back; results and
 * notifications reach the listeners on the main thread. A member video result goes to the listener
 * of the last member video request, the call manager's third-party member video's too.
 */
public class MeetingManagerImpl implements ECMeetingManager, CallBridge {

    private static final String TAG = Logger.getTag(MeetingManagerImpl.class);

    private final ECSdkCoreImpl core;
    private final IMeetingService service;
    private OnMeetingListener meetingListener;
    private OnMemberVideoListener memberVideoListener;
    /** serial number -> the listener its result goes to */
    private final HashMap<Integer, Object> listeners = new HashMap<Integer, Object>();
    /** Keys of the requests refused at once. */
    private int refused;

    public MeetingManagerImpl(ECSdkCoreImpl core, IBinder service) {
        this.core = core;
        this.service = IMeetingService.Stub.asInterface(service);
        try {
            // callback and uiCallback are field initializers, which run before this body, so they
            // are already set when passed here. A RemoteException is only logged, which leaves the
            // manager without results.
            this.service.setCallback(callback, uiCallback);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "setCallback");
        }
    }

    @Override
    public void setOnMeetingListener(OnMeetingListener listener) {
        meetingListener = listener;
    }

    @Override
    public void createMultiMeeting(MeetingParams params, ECMeetingType type, OnCreateOrJoinMeetingListener listener) {
        try {
            // The create listener later gets the meeting number through onMultiMeetingCallback. If
            // a RemoteException occurs, it is still answered once, with
            // SDK_INTERFACE_ACCESS_ERROR.
            request(service.createMultiMeeting(params, type), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void createInterphoneMeeting(String[] members, OnCreateOrJoinMeetingListener listener) {
        try {
            // Intercom creation shares the create listener type, and the request and answer path,
            // with multi meetings.
            request(service.createInterphoneMeeting(members), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void joinMeeting(String meetingNo, String password, ECMeetingType type, OnCreateOrJoinMeetingListener listener) {
        try {
            // A join is answered through the same create-or-join callback, with a String as its
            // value.
            request(service.joinMeeting(meetingNo, password, type), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public boolean exitMeeting(ECMeetingType type) {
        try {
            // This call is synchronous: the service's boolean is the answer and no listener is
            // filed. A remote failure reads as false.
            return service.exitMeeting(type);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "exitMeeting");
            return false;
        }
    }

    @Override
    public void dismissMeeting(ECMeetingType type, String meetingNo, OnDismissMeetingListener listener) {
        try {
            // The dismiss listener gets the meeting number through onMultiMeetingDismissCallback.
            request(service.dismissMeeting(meetingNo, type), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void listAllMeetings(ECMeetingType type, String account, OnListAllMeetingsListener listener) {
        try {
            // The account passes through StringUtils.safeString first, and the listener gets the
            // raw List from onQueryMeetingsCallback.
            request(service.queryMeetings(StringUtils.safeString(account), type), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void queryMeetingMembers(ECMeetingType type, String meetingNo, OnQueryMeetingMembersListener listener) {
        try {
            // The service's QueryResult reaches the listener only as its items, or as null when no
            // result came.
            request(service.queryMeetingMembers(meetingNo, type), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void inviteMembers(String meetingNo, String[] members, boolean isAutoClose, OnInviteMembersJoinListener listener) {
        try {
            // The invite listener receives the service's result string unchanged.
            request(service.inviteMembers(meetingNo, members, isAutoClose), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void removeMember(ECMeetingType type, String meetingNo, String member, OnRemoveMemberListener listener) {
        try {
            // The remove listener gets the meeting number through onMultiMeetingRemoveMember.
            request(service.deleteMeetingMember(meetingNo, type, member), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void controlInterphoneMic(boolean micOn, String meetingNo, OnControlMicListener listener) {
        try {
            // The mic listener gets micOn as the flag and the member string as the value, through
            // onInterPhoneControlMicCallback.
            request(service.controlInterphoneMic(micOn, meetingNo), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void setMemberSpeakListen(ECMeetingType type, String meetingNo, String member, ECMeetingMsg.ForbidOptions options,
                                     OnSetMemberSpeakListener listener) {
        try {
            // canListen is sent as 1 or 0, and canSpeak is sent inverted as a boolean; the
            // listener gets only the error.
            request(service.setMemberSpeakListen(member, options.isCanListen() ? 1 : 0, meetingNo, type,
                    !options.isCanSpeak()), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public void obtainVideo(boolean request, String meetingNo, OnObtainVideoFrameListener listener) {
        try {
            // The listener gets coverFrame as its flag through onObtainVideoFrameCallback.
            request(service.obtainVideo(request, meetingNo), listener);
        } catch (RemoteException e) {
            failed(e, listener);
        }
    }

    @Override
    public int requestMemberVideo(String meetingNo, String password, String member, String videoAddr, int port,
                                  OnMemberVideoListener listener) {
        // Stored before the service call, replacing the listener of any earlier member video
        // request. The service's code is returned unchanged; a remote failure returns
        // SDK_INTERFACE_ACCESS_ERROR, and this method does not call the listener.
        memberVideoListener = listener;
        try {
            return service.requestMemberVideo(meetingNo, password, member, videoAddr, port);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "requestMemberVideo");
            return SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }
    }

    @Override
    public int cancelMemberVideo(String meetingNo, String password, String member, String videoAddr, int port,
                                 OnMemberVideoListener listener) {
        // Shares the single member video listener slot with requestMemberVideo, so whichever ran
        // last receives the next result.
        memberVideoListener = listener;
        try {
            return service.cancelMemberVideo(meetingNo, password, member, videoAddr, port);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "cancelMemberVideo");
            return SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }
    }

    @Override
    public int resetVideoMeetingWindow(String member) {
        try {
            // Returns the service's code directly; no listener is involved.
            return service.resetVideoMeeting(member);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "resetVideoMeeting");
            return SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }
    }

    /** Keeps the listener under the answer's serial number, or tells it the answer's error. */
    private void request(String answer, Object listener) {
        CallResult result = CallResult.parse(answer);
        // A refused answer has no serial, so it takes the next negative key: -1, then -2, and so
        // on, one per refusal.
        int serial = result.isSuccess() ? result.getSerialNum() : --refused;
        synchronized (listeners) {
            // Filed before the refusal is answered, because answer looks the listener up by key
            // when its posted runnable runs.
            listeners.put(serial, listener);
        }
        if (!result.isSuccess()) {
            // A refusal carries no value and reaches the listener through the same main-thread
            // path as a result from the service.
            answer(serial, result.getErrorCode(), null, false);
        }
    }

    private void failed(RemoteException e, Object listener) {
        Logger.error(TAG, e, "meeting service");
        // Turning the exception into an error answer means the listener still hears a result,
        // SDK_INTERFACE_ACCESS_ERROR, through request's refusal path.
        request(CallResult.errorJson(SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR), listener);
    }

    /** Hands a result to the listener waiting under its serial number, on the main thread. */
    private void answer(final int serial, final int code, final Object value, final boolean flag) {
        ECHandlerHelper.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                Object listener;
                synchronized (listeners) {
                    // Removal makes each listener one-shot, so a second result under the same
                    // serial finds nothing.
                    listener = listeners.remove(serial);
                }
                // A code of 0 maps to 200; any other code passes through unchanged.
                ECError error = StringUtils.buildError(code == 0 ? 200 : code);
                // A null listener, or one that matches none of these types, takes no branch and
                // the result is dropped. value must fit the listener's type: a String for most
                // listeners, a List for the meeting list, and a QueryResult for members. When a
                // listener implements several of these types, the first matching branch wins.
                if (listener instanceof OnCreateOrJoinMeetingListener) {
                    ((OnCreateOrJoinMeetingListener) listener).onCreateOrJoinMeeting(error, (String) value);
                } else if (listener instanceof OnDismissMeetingListener) {
                    ((OnDismissMeetingListener) listener).onDismissMeeting(error, (String) value);
                } else if (listener instanceof OnListAllMeetingsListener) {
                    ((OnListAllMeetingsListener) listener).onListAllMeetings(error, (List) value);
                } else if (listener instanceof OnQueryMeetingMembersListener) {
                    ((OnQueryMeetingMembersListener) listener).onQueryMeetingMembers(error,
                            value == null ? null : ((QueryResult) value).getItems());
                } else if (listener instanceof OnInviteMembersJoinListener) {
                    ((OnInviteMembersJoinListener) listener).onInviteMembersJoin(error, (String) value);
                } else if (listener instanceof OnRemoveMemberListener) {
                    ((OnRemoveMemberListener) listener).onRemoveMember(error, (String) value);
                } else if (listener instanceof OnControlMicListener) {
                    ((OnControlMicListener) listener).onControlMic(error, flag, (String) value);
                } else if (listener instanceof OnSetMemberSpeakListener) {
                    ((OnSetMemberSpeakListener) listener).onResult(error);
                } else if (listener instanceof OnObtainVideoFrameListener) {
                    ((OnObtainVideoFrameListener) listener).onObtainVideoFrame(error, flag);
                }
            }
        });
    }

    private final RemoteCallback callback = new RemoteCallback() {
        @Override
        public void onMultiMeetingCallback(int serial, int code, String meetingNo) {
            // The meeting number is the value; the call that answer makes is chosen by the type of
            // the waiting listener, not by this callback.
            answer(serial, code, meetingNo, false);
        }

        /** The code comes as the serial: the engine's code for a cancel, 200 for a request's reply. */
        @Override
        public void onObtainMemberVideoFrameCallback(final int code, final boolean request, final String meetingNo,
                                                     final String member) {
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    // Read when the posted runnable runs, so a listener set after the post still
                    // receives the result.
                    if (memberVideoListener != null) {
                        memberVideoListener.onMemberVideo(StringUtils.buildError(code == 0 ? 200 : code), request,
                                meetingNo, member);
                    }
                }
            });
        }

        @Override
        public void onQueryMembersCallback(int serial, int code, QueryResult result) {
            // The QueryResult is passed on whole, and answer unwraps its items.
            answer(serial, code, result, false);
        }

        @Override
        public void onMultiMeetingDismissCallback(int serial, int code, String meetingNo) {
            answer(serial, code, meetingNo, false);
        }

        @Override
        public void onQueryMeetingsCallback(int serial, int code, List meetings) {
            answer(serial, code, meetings, false);
        }

        @Override
        public void onInviteMemberCallback(int serial, int code, String result) {
            answer(serial, code, result, false);
        }

        @Override
        public void onMultiMeetingRemoveMember(int serial, int code, String meetingNo) {
            answer(serial, code, meetingNo, false);
        }

        @Override
        public void onInterPhoneControlMicCallback(int serial, int code, boolean micOn, String member) {
            // The member string becomes the value and micOn becomes the flag.
            answer(serial, code, member, micOn);
        }

        @Override
        public void onObtainVideoFrameCallback(int serial, int code, boolean coverFrame) {
            // No value is passed; coverFrame travels as the flag.
            answer(serial, code, null, coverFrame);
        }

        @Override
        public void onThirdRouterCallback(int serial) {
        }

        @Override
        public void onSetMemberSpeakCallback(int serial, int code) {
            answer(serial, code, null, false);
        }
    };

    private final UiCallback uiCallback = new UiCallback() {
        @Override
        public void onVideoRatioChanged(final VideoRatio ratio) {
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    // Posting keeps the meeting listener on the main thread, and the listener
                    // field is read when the runnable runs.
                    if (meetingListener != null) {
                        meetingListener.onVideoRatioChanged(ratio);
                    }
                }
            });
        }

        @Override
        public void onReceiveMeetingMsg(final ECMeetingMsg msg) {
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    // Like the ratio change, the message is delivered on the main thread to
                    // whichever meeting listener is set at that moment.
                    if (meetingListener != null) {
                        meetingListener.onReceiveMeetingMsg(msg);
                    }
                }
            });
        }
    };

    /** A member's video in the meeting callId (its number) that the call is in; frames are not drawn. */
    @Override
    public void requestMemberVideo(String callId, String member, String videoSource, int port, String cryptType,
                                   String key, SurfaceView surface, ECVoIPCallManager.OnThirdMemberVideoListener listener) {
        // The third-party path sends an empty password and the part of member after '$'. A
        // non-zero code from the service is reported to the listener at once, on the calling
        // thread.
        int code = requestMemberVideo(callId, "", account(member), videoSource, port, thirdParty(listener));
        if (code != 0) {
            listener.onResult(StringUtils.buildError(code));
        }
    }

    @Override
    public void cancelMemberVideo(String callId, String member, ECVoIPCallManager.OnThirdMemberVideoListener listener) {
        // Sends an empty address and port 0; any result reaches the wrapped listener through the
        // member video slot.
        cancelMemberVideo(callId, "", account(member), "", 0, thirdParty(listener));
    }

    /** @return the account of the call manager's "prefix$account" */
    private static String account(String member) {
        // indexOf returns -1 when there is no '$', so the whole string is kept: "abc$123" gives
        // "123", and "123" stays "123".
        return member.substring(member.indexOf('$') + 1);
    }

    private static OnMemberVideoListener thirdParty(final ECVoIPCallManager.OnThirdMemberVideoListener listener) {
        return new OnMemberVideoListener() {
            @Override
            public void onMemberVideo(ECError error, boolean request, String meetingNo, String member) {
                // Only the error is passed on; the request flag, meeting number and member are
                // dropped.
                listener.onResult(error);
            }
        };
    }

    public void release() {
        try {
            // Unregistering stops new callbacks, and results already posted find no listener once
            // the map below is cleared. The meeting and member video listeners are left as they
            // were.
            service.setCallback(null, null);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "setCallback");
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
