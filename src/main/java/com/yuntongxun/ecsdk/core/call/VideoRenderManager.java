/*
 * A render registry that only keeps the VoIP call manager it was created for.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.video.RenderRegistry;

/**
 * The render registry of a VoIPCallManagerImpl.
 */
class VideoRenderManager implements RenderRegistry {

    private final VoIPCallManagerImpl manager;

    VideoRenderManager(VoIPCallManagerImpl manager) {
        this.manager = manager;
    }
}
