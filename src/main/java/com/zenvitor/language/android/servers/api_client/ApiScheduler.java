/*
 * Runs API work on one private single-thread scheduler and keeps at most one scheduled task
 * pending. execute and schedule first hop onto the shared background pool, cancel whatever is
 * pending, then queue the new work, once after 100 ms or repeating with a fixed delay. cancel
 * clears the pending task and then runs the given runnable at once on the scheduler thread,
 * blocking the caller until it ends. Locks are always taken as executor first, then this instance.
 */
package com.zenvitor.language.android.servers.api_client;

import com.zenvitor.chat.api_client.TaskExecutor;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ApiScheduler implements TaskExecutor {
	/**
	 * Holds only the latest one-shot or repeating task; each new execute or schedule call replaces
	 * it.
	 */
	private ScheduledFuture<?> scheduled;
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	@Override
	public void execute(final Runnable r) {
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (executor) {
					synchronized (ApiScheduler.this) {
						cancelAll();
						// A second execute within 100 ms cancels the first before it runs, so only
						// the last runnable of a quick burst executes.
						scheduled = executor.schedule(r, 100, TimeUnit.MILLISECONDS);
					}
				}
			}
		});
	}

	@Override
	public void cancel(final Runnable r) {
		// The caller blocks until r has finished on the scheduler thread, or until a failure is
		// logged by await.
		await(BackgroundExecutors.pool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (executor) {
					cancelAll();
					// Submitted without being stored in scheduled, so a later cancelAll cannot
					// stop this run.
					await(executor.submit(r));
				}
			}
		}));
	}

	private <T> T await(Future<T> future) {
		try {
			// Any failure, including interruption, is logged and turned into a null result.
			return future.get();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return null;
	}

	@Override
	public void schedule(final Runnable runnable, final long initialDelay, final long delay) {
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (executor) {
					synchronized (ApiScheduler.this) {
						cancelAll();
						scheduled = executor.scheduleWithFixedDelay(runnable, initialDelay, delay, TimeUnit.MILLISECONDS);
					}
				}
			}
		});
	}

	@Override
	public synchronized void cancelAll() {
		if (scheduled != null) {
			// Passing false lets a run already in progress finish; only future runs are dropped.
			scheduled.cancel(false);
			scheduled = null;
		}
	}
}
