/*
 * Holds a command's text, fixed at construction, plus save, hint and sync flags that start false
 * and an offline rule that starts as NOT_PUSH.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A command message's body: text for the app, with whether it is saved, hinted, synced to the
 * sender's other devices and pushed while offline.
 */
public class ECCmdMessageBody extends ECMessageBody {

    public enum OfflineRule {
        NOT_PUSH, PUSH
    }

    private final String content;
    private boolean isSave;
    private boolean isHint;
    private boolean isSyncMsg;
    private OfflineRule offLineRule = OfflineRule.NOT_PUSH;

    public ECCmdMessageBody(String content) {
        this.content = content;
    }

    public void setIsSave(boolean isSave) {
        this.isSave = isSave;
    }

    public void setIsHint(boolean isHint) {
        this.isHint = isHint;
    }

    public void setIsSyncMsg(boolean isSyncMsg) {
        this.isSyncMsg = isSyncMsg;
    }

    /** @param rule 1 pushes the message while the receiver is offline */
    public OfflineRule parserRule(int rule) {
        // Only returns the rule and never stores it, so a caller must pass the result to
        // setOffLineRule. parserRule(1) gives PUSH, while 0, 2 or -1 give NOT_PUSH.
        return rule == 1 ? OfflineRule.PUSH : OfflineRule.NOT_PUSH;
    }

    public void setOffLineRule(OfflineRule offLineRule) {
        this.offLineRule = offLineRule;
    }
}
