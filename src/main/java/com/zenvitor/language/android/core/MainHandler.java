/*
 * Scheduler that runs tasks on the main thread's looper; post comes from Handler itself, and the
 * task methods post each Task as a Runnable.
 */
package com.zenvitor.language.android.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainHandler extends Handler implements TaskScheduler {
    public MainHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public boolean postTask(Task task) {
        // A zero delay queues the task behind messages already pending.
        return postDelayed(task, 0);
    }

    @Override
    public boolean postTaskDelayed(Task task, long delay) {
        return postDelayed(task, delay);
    }

    @Override
    public Handler getHandler() {
        return this;
    }
}
