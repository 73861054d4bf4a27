package com.miritec.android.services;

/**
 * Runs the work the service's handler still holds back.
 */
class ProcessPendingTask implements Runnable {

    private final MessagingService service;

    ProcessPendingTask(MessagingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.handler.processPending();
    }
}
