package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * A callback call (回拨) as it is handed to the call service.
 */
public class InnerCallBackEntity {

    public String caller;
    public String called;
    public String callerSerNum;
    public String calledSerNum;

    public static InnerCallBackEntity from(ECVoIPCallManager.CallBackEntity entity) {
        InnerCallBackEntity inner = new InnerCallBackEntity();
        inner.caller = entity.caller;
        inner.called = entity.called;
        inner.callerSerNum = entity.callerSerNum;
        inner.calledSerNum = entity.calledSerNum;
        return inner;
    }
}
