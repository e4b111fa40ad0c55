package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's base of what can be added to a map. */
public abstract class OverlayOptions {
}
