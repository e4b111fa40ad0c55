/*
 * Three distinct int codes mark a location lookup as in progress, succeeded or failed.
 */
package com.quatenor.app.model;

public class LocateState {
    /**
     * 正在定位
     */
    public static final int LOCATING=111;

    /**
     * 定位成功
     */
    public static final int SUCCESS=888;

    /**
     * 定位失败
     */
    public static final int FAILED=666;
}
