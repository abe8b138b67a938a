// Stand-in for the obfuscated task class io.fabric.sdk.android.services.concurrency.a_2 of the
// Fabric SDK: AsyncTask under short names. a(params...) runs in the background, a(result) on the
// main thread, a(executor, params...) starts it.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.Executor;

public abstract class a_2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected abstract Result a(Params... params);

	protected void a(Result result) {
	}

	@Override
	protected final Result doInBackground(Params... params) {
		return a(params);
	}

	@Override
	protected final void onPostExecute(Result result) {
		a(result);
	}

	@SafeVarargs
	public final a_2<Params, Progress, Result> a(Executor executor, Params... params) {
		executeOnExecutor(executor, params);
		return this;
	}
}
