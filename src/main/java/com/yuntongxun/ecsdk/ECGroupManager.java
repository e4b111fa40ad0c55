package com.yuntongxun.ecsdk;

/**
 * Groups and discussion groups; their operations come with the group work.
 */
public interface ECGroupManager {
}
