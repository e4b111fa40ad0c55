/*
 * A single callback through which a view is handed the call's ECVoIPSetupManager.
 */
package com.yuntongxun.ecsdk.voip.video;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;

/**
 * A view that wants the call's media setup.
 */
public interface CallSetupAware {

    void setCallSetupService(ECVoIPSetupManager setup);
}
