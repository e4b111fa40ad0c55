/*
 * A plain holder pairing a numeric result code with its message; both fields are public and
 * mutable.
 */
package com.yuntongxun.ecsdk;

/**
 * Result of an SDK call: 200 is success, any other code an error (see SdkErrorCode).
 */
public class ECError {

    public int errorCode;
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
