/*
 * Offers exactly two answers, with no pending or neutral value.
 */
package com.yuntongxun.ecsdk.im;

/**
 * The answer to a join request or an invitation.
 */
public enum ECAckType {
    AGREE, REJECT
}
