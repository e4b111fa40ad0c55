/*
 * Wraps one operation code whose default 0 is neither forbid nor lift until setOperation is
 * called.
 */
package com.yuntongxun.ecsdk.im;

/**
 * Whether a member may speak in the group.
 */
public class ESpeakStatus {

    /** 2 forbids the member to speak, 1 lifts it. */
    private int operation;

    public int getOperation() { return operation; }
    public void setOperation(int operation) { this.operation = operation; }
}
