package com.yuntongxun.ecsdk;

/**
 * Options of the notification bar the service shows.
 */
public class ECNotifyOptions {
}
