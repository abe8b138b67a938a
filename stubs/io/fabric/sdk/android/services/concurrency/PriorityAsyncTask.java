// Stand-in for io.fabric.sdk.android.services.concurrency.PriorityAsyncTask of the Fabric SDK: an
// AsyncTask whose executeOnExecutor(executorService, params...) starts it on that executor (task
// priorities and dependencies left out).
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.ExecutorService;

public abstract class PriorityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	@SafeVarargs
	public final void executeOnExecutor(ExecutorService executor, Params... params) {
		super.executeOnExecutor(executor, params);
	}
}
