package com.yuntongxun.ecsdk;

/**
 * What a message carries; see the bodies in com.yuntongxun.ecsdk.im.
 */
public abstract class ECMessageBody {
}
