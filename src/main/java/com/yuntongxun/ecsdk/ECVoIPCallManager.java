/*
 * Declares the VoIP call contract: placing, accepting, rejecting and releasing calls, sending
 * DTMF, switching a call's media type, binding conference views and requesting a callback,
 * together with the value types and listener interfaces these exchange. One OnVoIPListener,
 * registered through setOnVoIPCallListener, bundles several callbacks: call events as VoIPCall
 * records, DTMF receipt, media destination changes, media-type switch requests and responses, and
 * video ratio changes. Media switching has two sides: requestSwitchCallMediaType carries the
 * wanted CallType, and responseSwitchCallMediaType answers with IGNORE or ACCEPT. The matching
 * callbacks are onSwitchCallMediaTypeRequest and onSwitchCallMediaTypeResponse.
 * VoIPCall.createCall builds an outgoing call record that is already marked failed and carries a
 * reason code.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.core.ISubListener;
import com.yuntongxun.ecsdk.core.BaseListener;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.pcloud.IGuanDian;
import com.yuntongxun.ecsdk.pcloud.IGuangDian;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

public interface ECVoIPCallManager extends IGuanDian, IGuangDian {

    /**
     * Mutable call record passed to OnVoIPListener.onCallEvents; all fields are public and none
     * are checked on assignment.
     */
    class VoIPCall {
        /**
         * No createCall overload sets callId, so records built by those factories carry a null
         * callId.
         */
        public String callId;
        public String called;
        public String caller;
        /**
         * Status code from SdkErrorCode; the two-argument createCall fills it with
         * PARAMETER_EMPTY.
         */
        public int reason;
        public ECCallState callState;
        public CallType callType;
        public ECCallDirect direct;

        /**
         * Defaults reason to SdkErrorCode.PARAMETER_EMPTY (170002) and takes the caller from the
         * next overload, e.g. createCall(VIDEO, "1001") yields caller from
         * AccountInfo.getUserId(), reason 170002, state ECCALL_FAILED, direct EC_OUTGOING.
         */
        public static VoIPCall createCall(CallType callType, String called) {
            return createCall(callType, called, SdkErrorCode.PARAMETER_EMPTY);
        }

        /**
         * Reads the caller from AccountInfo.getUserId() each time it runs, so the value is
         * whatever that returns at the moment of the call.
         */
        public static VoIPCall createCall(CallType callType, String called, int reason) {
            String caller = AccountInfo.getUserId();
            return createCall(callType, called, caller, reason);

        }


        /**
         * Every overload ends here, so every VoIPCall built by createCall is in ECCALL_FAILED with
         * direction EC_OUTGOING whatever the arguments.
         */
        public static VoIPCall createCall(CallType callType, String called, String caller, int reason) {
            VoIPCall voipCall = new VoIPCall();
            voipCall.called = called;
            voipCall.caller = caller;

            voipCall.callType = callType;
            voipCall.callState = ECCallState.ECCALL_FAILED;
            voipCall.direct = ECCallDirect.EC_OUTGOING;
            voipCall.reason = reason;

            return voipCall;
        }
    }





    /**
     * Argument to makeCallBack: the two parties of a callback request and their device serial
     * numbers, all public and unchecked.
     */
    class CallBackEntity {
       /* 主叫 */
       public String caller;
       /* 被叫 */
       public String called;
       /* 被叫设备串号*/
       public String calledSerNum;
       /* 主叫设备串号*/
       public String callerSerNum;
    }


    public enum CallType {
        VOICE,
        VIDEO,
        DIRECT;
    }

    /**
     * 通话方向
     *
     */
    public enum ECCallDirect {
        EC_OUTGOING,
        EC_INCOMING;
    }

    public static enum ECCallState {
        /* 正在连接 */
        ECCALL_PROCEEDING,

        /* 正在呼叫 */
        ECCALL_ALERTING,

        /* 已应答 */
        ECCALL_ANSWERED,

        /* 本地暂停 */
        ECCALL_PAUSED,

        /* 对方暂停 */
        ECCALL_PAUSED_BY_REMOTE,

        /* 通话释放 */
        ECCALL_RELEASED,

        /* 呼叫失败 */
        ECCALL_FAILED,

        /* 没有摄像头权限 */
        ECCALL_CAMERA_PERMISSION,
        /* 没有录音权限 */
        ECCALL_AUDIO_PERMISSION;
    }

    public enum MediaChangeType {
        PASSBYSERVER,
        P2P;
    }

    public enum SwitchMediaTypeAction {
        IGNORE,
        ACCEPT;
    }

    public static interface OnFrameChangeListener {
        /**
         * 收到远端的视频帧数据
         */
        void onRemoteVideoFrameEvent(String call, byte[] userId, int audio, int codec, int height);

    }
    public static interface OnCallProcessDataListener {
        /**
         * 回调通话中的音频PCM数据
         *
         * @param pcmData  音频PCM数据
         * @param isRecord 当前是否是录制数据
         * @return 处理之后的音频数据
         */
        byte[] onCallProcessData(byte[] pcmData, boolean isRecord);
    }
    /**
     * Extends the audio hook, so an implementation must supply both onCallProcessData and
     * onCallProcessVideoData, each returning the processed buffer.
     */
    public static interface OnCallProcessMultiDataListener extends OnCallProcessDataListener {
        /**
         * 回调通话中的视频数据
         *
         * @param h264data 视频数据
         * @param isRecord 当前是否是录制数据
         * @return 处理之后的视频数据
         */
        byte[] onCallProcessVideoData(byte[] h264data, boolean isRecord);
    }

    public static interface OnCallMediaUpdateListener
    {
        void onSwitchCallMediaTypeRequest(String callId, ECVoIPCallManager.CallType callType);

        void onSwitchCallMediaTypeResponse(String callId, ECVoIPCallManager.CallType callType);
    }
    public static interface OnVideoRatioChangeListener
    {
        /**
         * 视频画面变化回调通知
         * @param VideoRatio 画面参数
         */
        void onVideoRatioChanged(VideoRatio VideoRatio);
    }
    /**
     * Abstract and empty, so a concrete subclass still has to implement all six listener methods:
     * the three declared on OnVoIPListener plus the two media-switch callbacks and
     * onVideoRatioChanged that it inherits.
     */
    public static abstract class AbsOnVoipClass implements OnVoIPListener {
    }
    /**
     * VoIP呼叫事件回调接口
     */
    public static interface OnVoIPListener extends OnCallMediaUpdateListener, OnVideoRatioChangeListener {
        public void onCallEvents(VoIPCall voipCall);
        public void onDtmfReceived(String callId, char dtmf);
        void onMediaDestinationChanged(VoipMediaChangedInfo voipMediaChangedInfo);
    }

    /**
     * 多方通话模块
     */
    public static interface OnThreeInviteListener extends ISubListener {
    }


    /**
     * Like OnThirdMemberVideoListener, OnResumeCallListener and OnPauseCallListener below, adds no
     * methods and only gives ISubListener a distinct type.
     */
    public static interface OnSendCmdListener extends ISubListener {
    }


    public static interface OnThirdMemberVideoListener extends ISubListener {
    }


    /**
     * Unlike the marker listeners, extends BaseListener and declares the single result callback
     * for makeCallBack, carrying an ECError, the call id and a call time string.
     */
    public static interface OnMakeCallBackListener extends BaseListener {

        /**
         * 回拨请求结果回调
         *
         * @param error  回调状态码
         * @param callId 通话标识
         */
        void onMakeCallback(ECError error, String callId, String callTime);

    }

    public static interface OnResumeCallListener extends ISubListener {
    }

    public static interface OnPauseCallListener extends ISubListener {
    }

    /**
     * 请求切换媒体类型
     *
     * @param callId
     * @param callType
     */
    void requestSwitchCallMediaType(String callId, ECVoIPCallManager.CallType callType);


    /**
     * 响应切换媒体类型
     *
     * @param callId
     * @param action
     */
    void responseSwitchCallMediaType(String callId, SwitchMediaTypeAction action);

    /**
     * 发送DTMF音调
     *
     * @param call 通话标识
     * @param tone 符号
     */
    public void sendDTMF(String call, char tone);

    public void setOnFrameChangeListener(OnFrameChangeListener listener);

    /**
     * Takes the combined OnVoIPListener, so one object receives call events, DTMF, media changes
     * and video ratio notices.
     */
    public void setOnVoIPCallListener(OnVoIPListener listener);

    public void acceptCall(String flowId);

    public void rejectCall(String flowId, int reason);

    public void releaseCall(String flowId);

    public String makeCall(CallType callType, String number);

    void setConferenceView(String call, ECOpenGlView videoView);

    void setSrtpEnable(int v, int n);

    /**
     * Returns nothing; the outcome arrives through listener.onMakeCallback instead.
     */
    public void makeCallBack(CallBackEntity obj, OnMakeCallBackListener listener);
}
