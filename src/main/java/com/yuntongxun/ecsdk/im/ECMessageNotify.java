/*
 * Pairs a notice type with the id of the message it concerns, both fixed at construction. DELETE
 * is the only type, and ECMessageDeleteNotify builds it.
 */
package com.yuntongxun.ecsdk.im;

/**
 * A notice about a message sent earlier, e.g. that its sender deleted it.
 */
public class ECMessageNotify {

    public enum NotifyType {
        DELETE
    }

    private final NotifyType notifyType;
    private final String msgId;

    public ECMessageNotify(NotifyType notifyType, String msgId) {
        this.notifyType = notifyType;
        this.msgId = msgId;
    }

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public String getMsgId() {
        return msgId;
    }
}
