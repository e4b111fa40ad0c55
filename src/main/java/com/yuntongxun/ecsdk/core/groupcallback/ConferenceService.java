/*
 * Declares the media controls of the call engine: the video view and camera capture, speaker and
 * mute, audio options and codecs, SRTP and NAT settings, ring tones, snapshots, statistics, and
 * the recording of the microphone, the playout and the sent voice. Most setters answer an int, and
 * most per-call queries take a callId. Each recording runs from its start call until the matching
 * stop call. IDispatcher hands out this interface through both getConferenceService and
 * getVideoService.
 */
package com.yuntongxun.ecsdk.core.groupcallback;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.CallStatisticsInfo;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.NetworkStatistic;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

/**
 * The service side of call media: camera, audio, video, ring tones and recording.
 */
public interface ConferenceService {

    String setVideoView(boolean hasRemote, boolean useGl2) throws RemoteException;

    /**
     * Width, height and fps describe the capture frames; radio and rotate go to the engine as
     * given; otherCapture marks capture that does not come from the camera.
     */
    void selectCamera(int width, int height, int radio, String rotate, boolean otherCapture, float fps)
            throws RemoteException;

    int enableLoudSpeaker(boolean enabled) throws RemoteException;

    boolean getAudioConfig(String type) throws RemoteException;

    String getAudioConfigMode(String type) throws RemoteException;

    CallStatisticsInfo getCallStatistics(String callId, boolean reset) throws RemoteException;

    String getCallType(String callId) throws RemoteException;

    CameraInfo[] getCameraInfos() throws RemoteException;

    /** @return the index of the camera chosen for capture */
    int getSelectedCamera() throws RemoteException;

    boolean getCodecEnabled(String codec) throws RemoteException;

    String getCurrentCall() throws RemoteException;

    /**
     * The frame is written to the file at path, and the int answers how the request went, as does
     * getRemoteVideoSnapshot.
     */
    int getLocalVideoSnapshot(String callId, String path) throws RemoteException;

    boolean getLoudSpeakerStatus() throws RemoteException;

    boolean getMuteStatus() throws RemoteException;

    NetworkStatistic getNetworkStatistic(String callId) throws RemoteException;

    int getRemoteVideoSnapshot(String callId, String path) throws RemoteException;

    String getStatsReports() throws RemoteException;

    int getStreamType() throws RemoteException;

    String inviteJoinThreePartConf(String confId, String member, String owner) throws RemoteException;

    String sendCmdToRest(int action, String member, String text) throws RemoteException;

    void setAudioCodecPacsizeScale(float scale) throws RemoteException;

    int setAudioConfigEnabled(String type, boolean enabled, String mode) throws RemoteException;

    void setRingTone(boolean isSep, String kind, String file) throws RemoteException;

    void setCodecEnabled(String codec, boolean enabled) throws RemoteException;

    int setMagicSound(String sound, boolean setUrl, int min, int max) throws RemoteException;

    int setMute(boolean muted) throws RemoteException;

    void setNatTraversal(boolean enabled) throws RemoteException;

    void setSrtpEnable(int v, int n) throws RemoteException;

    int setSrtpEnabled(boolean enabled, String mode, int keyLen, String key) throws RemoteException;

    void setVideoBitRates(int bitRate) throws RemoteException;

    void setVoIPCallUserInfo(VoIPCallUserInfo info) throws RemoteException;

    /**
     * Each start pairs with the stop of the same name. Only the playout recording is per call, so
     * stopRecordPlayout takes the same callId that startRecordPlayout was given.
     */
    int startRecordMicrophone(String path) throws RemoteException;

    int startRecordPlayout(String callId, String path) throws RemoteException;

    int startRecordSendVoice(String path) throws RemoteException;

    void stopIncomingMedia() throws RemoteException;

    int stopRecordMicrophone() throws RemoteException;

    int stopRecordPlayout(String callId) throws RemoteException;

    int stopRecordSendVoice() throws RemoteException;
}
