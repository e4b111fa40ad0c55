/*
 * A runnable holding one event code and one result; when run, it reads and clears package fields
 * of a MeetingService.
 */
package com.yuntongxun.ecsdk.core.call;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.log.Logger;

/**
 * A call event of the meeting's call, in the meeting's numbering (2 proceeding, 3 alerting,
 * 4 answered, 5 failed, 6 released, 7 no permission): answered tells the caller that the meeting
 * is joined, a failure tells it the reason; after a failure or a release the service leaves the
 * meeting, and the call engine's one-to-one calls are its own again.
 */
class CallEventTask implements Runnable {

    private final MeetingService service;
    private final int event;
    private final int result;

    CallEventTask(MeetingService service, int event, int result) {
        this.service = service;
        this.event = event;
        this.result = result;
    }

    @Override
    public void run() {
        // Only answered, failed and no-permission reach the caller; proceeding, alerting and
        // released report nothing. An answered event is always reported as 200, whatever result
        // came with it.
        if (event == 4 || event == 5 || event == 7) {
            try {
                if (service.remoteCallback != null) {
                    // The report reads serialNum and callId before the block below clears them, so
                    // the order of the two blocks matters.
                    service.remoteCallback.onMultiMeetingCallback(service.serialNum, event == 4 ? 200 : result,
                            service.callId);
                }
            } catch (RemoteException e) {
                Logger.error(MeetingService.TAG, e, "onMultiMeetingCallback");
            }
        }
        // Failed, released and no-permission all clear the meeting state: serialNum becomes -1 and
        // the meeting handler is detached from the call service.
        if (event >= 5) {
            service.runningType = null;
            service.callId = null;
            service.serialNum = -1;
            if (service.callService != null) {
                service.callService.setMeetingHandler(null);
            }
        }
    }
}
