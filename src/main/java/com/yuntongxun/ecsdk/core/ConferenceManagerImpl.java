package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECConferenceManager;

/**
 * Voice conferences.
 */
class ConferenceManagerImpl implements ECConferenceManager {
}
