package com.yuntongxun.ecsdk.core.service;

/**
 * The service side of the cooperation whiteboard.
 */
public interface ICooperateService {
}
