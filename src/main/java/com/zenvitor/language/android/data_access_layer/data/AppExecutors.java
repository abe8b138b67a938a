/*
 * Supplies the two executors the data layer uses: one background thread for database work and one
 * that posts tasks to the Android main looper. DataStore queues disk work on the first and hands
 * results back through the second.
 */
package com.zenvitor.language.android.data_access_layer.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private final Executor diskIO;
    private final Executor mainThread;

    private AppExecutors(Executor diskIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.mainThread = mainThread;
    }

    public AppExecutors() {
        // The disk executor has a single thread, so its tasks run one at a time in the order they
        // were submitted.
        this(Executors.newSingleThreadExecutor(), new MainThreadExecutor());
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post only queues the task on the main looper, so it runs later rather than inside
            // execute.
            mainHandler.post(command);
        }
    }
}
