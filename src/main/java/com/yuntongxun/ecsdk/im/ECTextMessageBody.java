/*
 * Holds the message text, which, unlike most bodies here, setMessage can replace later, and a
 * mention flag that starts false.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A text message's body.
 */
public class ECTextMessageBody extends ECMessageBody {

    private String message;
    private boolean isAt;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Whether the text mentions someone (@). */
    public void setIsAt(boolean isAt) {
        this.isAt = isAt;
    }
}
