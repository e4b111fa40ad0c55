/*
 * The two outcomes of one backend request: onResponse receives the body as a string, and onFailure
 * receives no details.
 */
package com.quatenor.app.net;

/**
 * The answer to a request to the app's backend, delivered on the main thread.
 */
public interface HttpCallback {

    /** The request did not reach the server or got no answer. */
    void onFailure();

    void onResponse(String response);
}
