/*
 * Posting contract for tasks and runnables onto a handler; MainHandler implements it.
 */
package com.zenvitor.language.android.core;

import android.os.Handler;

public interface TaskScheduler {
    Handler getHandler();

    boolean post(Runnable run);

    boolean postTask(Task task);

    boolean postTaskDelayed(Task task, long delay);
}
