/*
 * Holds the app's shared executors: one general pool built when the class loads, and several
 * single-purpose executors created on first request. Every lazy getter is synchronized on the
 * class, so each kind gets exactly one instance, reused by all callers. The single-thread
 * executors run their tasks one at a time in submission order. Nothing in this class shuts an
 * executor down.
 */
package com.zenvitor.language.android.servers;

import com.zenvitor.android.common.help_classes.AppInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutors {
    public static final ExecutorService pool;
    /**
     * Each of these stays null until its getter first runs, and the getters are the only writers.
     */
    private static ExecutorService mainExecutor;
    private static ScheduledExecutorService scheduledExecutor;
    private static ExecutorService uiExecutor;
    private static ExecutorService ioExecutor;
    private static ExecutorService dbExecutor;
    private static ExecutorService netExecutor;
    private static ExecutorService queueExecutor;
    private static ExecutorService fixedExecutor;

    static {
        final int coreThreads = computePoolSize();
        final int maxThreadsCount = scaleThreads(coreThreads);
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core
        // count only when the queue rejects a task, and this queue never does. The pool therefore
        // runs at coreThreads, and the 30 microsecond keep-alive would apply only to extra
        // threads.
        pool = new ThreadPoolExecutor(coreThreads, maxThreadsCount, 30L, TimeUnit.MICROSECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private static int computePoolSize() {
        final int anInt = AppInfo.DeviceInfo.getProcessorCount();
        // The result is at least 8: a 4-core device gets 8 and a 12-core device gets 12.
        return anInt <= 8 ? 8 : anInt;
    }

    public synchronized static ExecutorService getMainExecutor() {
        if (mainExecutor == null)
            mainExecutor = Executors.newSingleThreadExecutor();
        return mainExecutor;
    }

    public synchronized static ExecutorService getFixedExecutor() {
        if (fixedExecutor == null)
            fixedExecutor = Executors.newFixedThreadPool(2);
        return fixedExecutor;
    }

    public synchronized static ExecutorService getIoExecutor() {
        if (ioExecutor == null)
            ioExecutor = Executors.newSingleThreadExecutor();
        return ioExecutor;
    }

    public synchronized static ExecutorService getUiExecutor() {
        if (uiExecutor == null)
            uiExecutor = Executors.newSingleThreadExecutor();
        return uiExecutor;
    }

    public synchronized static ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null)
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        return scheduledExecutor;
    }

    public synchronized static ExecutorService getDbExecutor() {
        if (dbExecutor == null)
            dbExecutor = Executors.newSingleThreadExecutor();
        return dbExecutor;
    }

    public synchronized static ExecutorService getNetExecutor() {
        if (netExecutor == null)
            netExecutor = Executors.newSingleThreadExecutor();
        return netExecutor;
    }

    public synchronized static ExecutorService getQueueExecutor() {
        if (queueExecutor == null)
            queueExecutor = Executors.newSingleThreadExecutor();
        return queueExecutor;
    }

    private static int scaleThreads(int anInt) {
        int scaleFactor = 3;
        // The maximum is three times the core count, so 8 core threads give 24.
        return anInt * scaleFactor;
    }
}
