/*
 * Pairs a SyncTask with its Future: the Poller reads progress from the task, and cancel interrupts
 * the running thread.
 */
package com.zenvitor.language.android.servers.chat.a;

import java.util.concurrent.Future;

public class SyncHandle {
    private final Future<?> future;
    private final SyncTask task;

    public SyncHandle(SyncTask task, Future<?> future) {
        this.future = future;
        this.task = task;
    }

    public SyncTask getTask() {
        return task;
    }

    public void cancel() {
        future.cancel(true);
    }
}
