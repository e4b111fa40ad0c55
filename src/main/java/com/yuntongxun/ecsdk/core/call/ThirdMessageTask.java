/*
 * A runnable that hands a sender and a message body to the meeting service's message processor.
 */
package com.yuntongxun.ecsdk.core.call;

/**
 * A meeting notification that a third-party platform's account sent: read like the native ones.
 */
class ThirdMessageTask implements Runnable {

    private final MeetingService service;
    private final String from;
    private final String body;

    ThirdMessageTask(MeetingService service, String from, String body) {
        this.service = service;
        this.from = from;
        this.body = body;
    }

    @Override
    public void run() {
        if (service.messageProcessor != null) {
            // The sender is passed as its string hash code; when no processor is set, the message
            // is dropped.
            service.messageProcessor.handleMessage(from.hashCode(), body);
        }
    }
}
