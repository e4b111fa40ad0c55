/*
 * A one-method callback that receives only the error result of its request.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;

/**
 * A listener told only the result of its request.
 */
public interface ISubListener extends BaseListener {

    void onResult(ECError error);
}
