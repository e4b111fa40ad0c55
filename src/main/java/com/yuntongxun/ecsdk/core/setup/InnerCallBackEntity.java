/*
 * Copies a public CallBackEntity's caller, called party and two serial numbers into the form that
 * CallService.makeCallBack takes, and joins the two serials into one payload.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.core.util.StringUtils;

/**
 * A callback call (回拨) as it is handed to the call service.
 */
public class InnerCallBackEntity {

    public String caller;
    public String called;
    public String callerSerNum;
    public String calledSerNum;

    public static InnerCallBackEntity from(ECVoIPCallManager.CallBackEntity entity) {
        // from reads the entity's fields without a check, so entity must not be null.
        InnerCallBackEntity inner = new InnerCallBackEntity();
        inner.caller = entity.caller;
        inner.called = entity.called;
        inner.callerSerNum = entity.callerSerNum;
        inner.calledSerNum = entity.calledSerNum;
        return inner;
    }

    /** A callback call has no id until the cloud places it. */
    public String getCallId() {
        return "";
    }

    public String getCaller() {
        return caller;
    }

    public String getCalled() {
        return called;
    }

    /** The two devices' serial numbers, "callerSerNum;calledSerNum". */
    public String getPayload() {
        // The caller's serial always comes first and a semicolon always separates the two, each
        // passed through StringUtils.safeString.
        return StringUtils.safeString(callerSerNum) + ";" + StringUtils.safeString(calledSerNum);
    }
}
