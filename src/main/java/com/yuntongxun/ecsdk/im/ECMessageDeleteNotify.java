/*
 * Fixes the notice type to DELETE, so only the message id varies.
 */
package com.yuntongxun.ecsdk.im;

/**
 * Tells that the sender deleted (recalled) the message.
 */
public class ECMessageDeleteNotify extends ECMessageNotify {

    public ECMessageDeleteNotify(String msgId) {
        super(NotifyType.DELETE, msgId);
    }
}
