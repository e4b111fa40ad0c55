/*
 * Lets a screen react when a list load fails, with no reason given.
 */
package com.quatenor.app.callback;

/**
 * Told when a list could not be loaded.
 */
public interface OnLoadFailedListener {

    void onLoadFailed();
}
