/*
 * Holds a state text fixed at construction; nothing here checks or interprets it.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A user-state message's body (e.g. "typing").
 */
public class ECUserStateMessageBody extends ECMessageBody {

    private final String message;

    public ECUserStateMessageBody(String message) {
        this.message = message;
    }
}
