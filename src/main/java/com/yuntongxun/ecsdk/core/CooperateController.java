/*
 * Wraps the cooperate service proxy; ECSdkCoreImpl builds one only when cooperate is supported and
 * the proxy is non-null.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECCooperateManager;
import com.yuntongxun.ecsdk.core.service.ICooperateService;

/**
 * Cooperation whiteboard over the service's cooperate side.
 */
class CooperateController implements ECCooperateManager {

    private final ICooperateService service;

    CooperateController(ICooperateService service) {
        this.service = service;
    }
}
