/*
 * Declares call-control operations keyed by call id. pauseCall and resumeCall return an int, and
 * the two getters return strings. The REST command and three-party invite return nothing and
 * report only through ECVoIPCallManager listeners.
 */
package com.yuntongxun.ecsdk.pcloud;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Call control: pause, resume, call data and REST commands.
 */
public interface IGuanDian {

    int pauseCall(String callId, ECVoIPCallManager.OnPauseCallListener listener);

    int resumeCall(String callId, ECVoIPCallManager.OnResumeCallListener listener);

    String getCallSid(String callId);

    String getUserData(int type, String callId);

    void sendCmdToRest(int action, String member, String text, ECVoIPCallManager.OnSendCmdListener listener);

    void inviteJoinThreePartConf(String confId, String member, String owner,
                                 ECVoIPCallManager.OnThreeInviteListener listener);
}
