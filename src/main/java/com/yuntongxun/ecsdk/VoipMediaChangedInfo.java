package com.yuntongxun.ecsdk;

/**
 * Where a call's media now flows.
 */
public class VoipMediaChangedInfo {
}
