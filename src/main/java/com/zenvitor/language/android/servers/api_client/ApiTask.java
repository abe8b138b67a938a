/*
 * Gives API calls a fixed run sequence: onStart, buildInput, process, then onResult with the value
 * or onError with the failure. An ApiException is passed through unchanged, and any other
 * exception is logged and reported as a no-response error. call() runs only buildInput and
 * process, so it skips every hook and throws failures to its caller.
 */
package com.zenvitor.language.android.servers.api_client;

import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.concurrent.Callable;

public abstract class ApiTask<T, V> implements Runnable, Callable<T> {
	private final String tag;

	public ApiTask(String tag) {
		this.tag = tag;
	}

	@Override
	public final void run() {
		onStart();
		try {
			V input = buildInput();
			onResult(process(input));
		} catch (ApiException e) {
			onError(e);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			onError(ApiException.newNoResponse());
		}
	}

	@Override
	public T call() throws Exception {
		return process(buildInput());
	}

	protected void onStart() {}

	protected V buildInput() {
		return null;
	}

	protected abstract T process(V input) throws ApiException;

	protected void onResult(T result) {}

	protected void onError(ApiException e) {}
}
