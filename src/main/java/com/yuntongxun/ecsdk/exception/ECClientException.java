/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.yuntongxun.ecsdk.exception;

/**
 * Raised when the SDK service cannot be used.
 */
public class ECClientException extends Exception {

    public ECClientException(String message) {
        super(message);
    }
}
