package com.yuntongxun.ecsdk;

import android.view.SurfaceView;
import android.view.TextureView;

import com.yuntongxun.ecsdk.pcloud.ILZYun;
import com.yuntongxun.ecsdk.pcloud.ISJJY;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

public interface ECVoIPSetupManager extends ILZYun, ISJJY {


    /**
     * Constants are grouped by prefix to match AudioType: AGC_* for AUDIO_AGC, EC_* for AUDIO_EC
     * and NS_* for AUDIO_NS. Each group has its own Unchanged and Default entries, so pick a mode
     * from the group of the type being set.
     */
    public enum AudioMode {
        /* 自动增益控制 */
        AGC_Unchanged,
        AGC_Default,
        AGC_AdaptiveAnalog,
        AGC_AdaptiveDigital,
        AGC_FixedDigital,

        /* 回声消除 */
        EC_Unchanged,
        EC_Default,
        EC_Conference,
        EC_Aec,
        EC_Aecm,


        /* 噪声抑制 */
        NS_Unchanged,
        NS_Default,
        NS_Conference,
        NS_LowSuppression,
        NS_ModerateSuppression,
        NS_HighSuppression,
        NS_VeryHighSuppression,
    }

    /**
     * Selects which of the three processing stages a getAudioConfig, getAudioConfigMode or
     * setAudioConfigEnabled call addresses.
     */
    public enum AudioType {

        /* 自动增益控制 */
        AUDIO_AGC,
        /* 回波控制 */
        AUDIO_EC,
        /* 噪声抑制 */
        AUDIO_NS
    }

    /**
     * ROTATE_AUTO asks for automatic orientation; the other constants fix the angle in 90-degree
     * steps from 0 to 270.
     */
    public enum Rotate {
        /* 自动 */
        ROTATE_AUTO,

        /* 原始角度 */
        ROTATE_0,

        /* 旋转90 */
        ROTATE_90,

        /* 旋转180 */
        ROTATE_180,

        /* 旋转270 */
        ROTATE_270
    }

    public enum SrtpMode {
        /* 用户模式 */
        USER,

        /* SRTP标准 */
        STANDARD
    }

    /**
     * Audio and video codecs share one list; according to the comments, Codec_H264 and Codec_VP8
     * are the only video entries.
     */
    public enum Codec {
        /* 编码类型 音频 ILBC */
        Codec_iLBC,
        /* 编码类型 音频 G729 */
        Codec_G729,
        /* 编码类型 音频 PCMU */
        Codec_PCMU,
        /* 编码类型 音频 PCMA */
        Codec_PCMA,
        /* 编码类型 视频 H264 */
        Codec_H264,
        /* 编码类型 音频 SILK8K (SILK 8 kHz) */
        Codec_SILK8K,
        /* 编码类型 音频 AMR */
        Codec_AMR,
        /* 编码类型 视频 VP8 */
        Codec_VP8,
        /* 编码类型 音频 SILK16K (SILK 16 kHz) */
        Codec_SILK16K,
        /* 编码类型 音频 OPUS48 (OPUS 48 kHz) */
        Codec_OPUS48,
        /* 编码类型 音频 OPUS16 (OPUS 16 kHz) */
        Codec_OPUS16,
        /* 编码类型 音频 OPUS8 (OPUS 8 kHz) */
        Codec_OPUS8
    }

    /**
     * 设置编码的启用状态
     *
     * @param codecPolicy 编码类型
     * @param enabled     是否启用
     */
    void setCodecEnabled(final Codec codecPolicy, boolean enabled);

    /**
     * 获取编码的启用状态
     *
     * @param codec
     */
    boolean getCodecEnabled(Codec codec);

    /**
     * 设置视频比特率
     *
     * @param bitRate
     */
    void setVideoBitRates(int bitRate);

    /**
     * 设置音频包长比例
     *
     * @param scale
     */
    void setAudioCodecPacsizeScale(final float scale);

    /**
     * 设置本地视频采集控件
     *
     * @param viewSurface
     * @param showCapture
     */
    void setNewVideoView(SurfaceView viewSurface, TextureView showCapture);

    /**
     * These overloads accept either a SurfaceView or a TextureView for the local capture view;
     * setNewVideoView takes one of each at once.
     */
    void setCaptureView(SurfaceView view);

    void setCaptureView(TextureView view);

    /**
     * 抓取视频图片
     *
     * @param need
     */
    void setNeedCapture(boolean need);

    /**
     * 选择摄像头及旋转角度
     *
     * @param backCamera
     * @param rotate
     * @param needFlip
     */
    void selectCamera(int backCamera, int capWidth, int capHeight, Rotate rotate, boolean needFlip);

    /**
     * 选择摄像头及旋转角度
     *
     * @param backCamera
     * @param capWidth
     * @param capHeight
     * @param rotate
     * @param needFlip
     * @param fps
     */
    void selectCamera(int backCamera, int capWidth, int capHeight, Rotate rotate, boolean needFlip, float fps);

    void setVideoView(SurfaceView remote, SurfaceView local);

    /**
     * 获取摄像头参数
     */
    CameraInfo[] getCameraInfos();

    /**
     * 控制远端视频
     *
     * @param flag
     */
    void controlRemoteVideoEnable(boolean flag);

    /**
     * 设置自定义的本地显示及远端显示画面的GlesView
     *
     * @param localView
     * @param remoteRenderImpl
     */
    void setGlDisplayWindow(ECOpenGlView localView, ECOpenGlView remoteRenderImpl);

    /**
     * 获取音频配置模式
     *
     * @param type
     */
    AudioMode getAudioConfigMode(AudioType type);

    /**
     * 获取音频配置
     *
     * @param config
     */
    boolean getAudioConfig(AudioType config);

    /**
     * 设置音频配置，开启|禁用 AGC,EC,NS能力
     *
     * @param config
     * @param isEnabled
     * @param mode
     */
    int setAudioConfigEnabled(AudioType config, boolean isEnabled, AudioMode mode);

    /**
     * 设置用户信息
     *
     * @param VoIPCallUserInfo
     */
    void setVoIPCallUserInfo(VoIPCallUserInfo VoIPCallUserInfo);


    /**
     * 获取通话网络流量统计
     *
     * @param callId
     */
    NetworkStatistic getNetworkStatistic(String callId);

    /**
     * 获取流类型
     */
    int getStreamType();

    /**
     * 设置美颜
     *
     * @param enable
     */
    int setBeautyFilter(boolean enable);


    /**
     * 设置魔音
     */
    int setMagicSound(String magicSound, boolean seturl, int minValue, int maxValue);


    /**
     * keyLen and initKey supply the key material when enabling; SrtpMode chooses between USER and
     * STANDARD.
     */
    int setSrtpEnabled(boolean enabled, SrtpMode mode, int keyLen, String initKey);

    void setInComingRingUrl(boolean isSep, String inCommingUrl);

    void setOutGoingRingUrl(boolean isSep, String outGoingRingUrl);

    void setBusyRingTone(boolean isSep, String busyRingTone);

    void setIncomingCallRingSilent();

    /**
     * 通话数据统计
     *
     * @param call
     * @param resetValue
     */
    CallStatisticsInfo getCallStatistics(String call, boolean resetValue);

    /**
     * 设置麦克风静音状态
     *
     * @param muted
     */
    int setMute(boolean muted);

    /**
     * 获取麦克风静音状态
     */
    boolean getMuteStatus();

    /**
     * 是否启用扬声器播出
     *
     * @param enabled
     */
    int enableLoudSpeaker(boolean enabled);


    /**
     * 获取扬声器状态
     */
    boolean getLoudSpeakerStatus();

    /**
     * 是否启用NAT穿越
     *
     * @param enabled
     */
    void setNatTraversal(boolean enabled);

    /**
     * 开始录制播放的音频
     *
     * @param callId
     * @param micPath
     */
    int startRecordPlayout(String callId, String micPath);

    /**
     * 停止录制播放的音频
     */
    int stopRecordPlayout(String callId);

    /**
     * 开始录制发送的音频
     *
     * @param sendVoicePath
     */
    int startRecordSendVoice(String sendVoicePath);

    /**
     * 停止录制发送的音频
     */
    int stopRecordSendVoice();

    /**
     * 开始录制麦克风音频
     *
     * @param callId
     */
    int startRecordMicrophone(String callId);

    /**
     * 停止录制麦克风音频
     */
    int stopRecordMicrophone();

    /**
     * Single-view overload of setVideoView. setRemoteView below has a SurfaceView form and an
     * ECOpenGlView form that is bound to a call id.
     */
    void setVideoView(SurfaceView vs);

    /**
     * 设置远端视频显示控件
     */
    void setRemoteView(SurfaceView vs);


    /**
     * 设置是否显示远端视频
     *
     * @param showRemote
     */
    void setShowRemoteView(boolean showRemote);

    /**
     * Unlike setRemoteView(SurfaceView), this form names the call that the render view belongs to.
     */
    void setRemoteView(String call, ECOpenGlView remoteView);

    /**
     * 是否开启来电声音
     */
    void setIncomingSoundEnabled(boolean enabled);

    boolean isIncomingSoundEnabled();

    /**
     * 是否开启呼出声音
     */
    void setOutgoingSoundEnabled(boolean enabled);

    boolean isOutgoingSoundEnabled();

    /**
     * 是否开启挂断提示音
     */
    void setDisconnectSoundEnabled(boolean enabled);

    boolean isDisconnectSoundEnabled();

    String getCurrentCall();

    ECVoIPCallManager.CallType getCallType(String callId);

}
