package com.yuntongxun.ecsdk;

/**
 * Nickname and phone number shown to the callee.
 */
public class VoIPCallUserInfo {
}
