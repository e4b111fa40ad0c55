/*
 * Lets a caller hear that an action has ended, with no result passed.
 */
package com.quatenor.app.callback;

/**
 * Told when an action has been done.
 */
public interface ActionCallback {
    void onComplete();
}
