// Stand-in for io.fabric.sdk.android.services.concurrency.AsyncTask of the Fabric SDK: runs
// doInBackground on the given executor, then onPostExecute (or onCancelled) on the main thread.
package io.fabric.sdk.android.services.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask<Params, Progress, Result> {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean started = new AtomicBoolean();
	private final AtomicBoolean cancelled = new AtomicBoolean();

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return cancelled.compareAndSet(false, true);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	/** Must be called on the main thread, once. */
	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		if (!started.compareAndSet(false, true))
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		onPreExecute();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = isCancelled() ? null : doInBackground(params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isCancelled())
							onCancelled(result);
						else
							onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
