/*
 * Finds the first endpoint that answers successfully, using a thread pool sized to the endpoint
 * count and a CompletionService that yields attempts in finishing order. Each AttemptCaller sends
 * maxAttempts requests to its endpoint. It returns the endpoint after a success or throws a
 * MaintenanceException or TimeoutException. When no endpoint succeeds, the last maintenance seen
 * is thrown; otherwise a TimeoutException is thrown.
 */
package com.zenvitor.language.android.tasks.config;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.models.Maintenance;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.rest.request.UrlGetRequest;
import com.zenvitor.language.android.rest.response.ServerConfigResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class FirstResponseExecutor<T extends EndpointSource> {
	private final T[] endpoints;
	private final boolean secure;
	private final int maxAttempts;
	
	public FirstResponseExecutor(int maxAttempts, boolean secure, T... endpoints) {
		this.maxAttempts = maxAttempts;
		this.endpoints = endpoints;
		this.secure = secure;
	}
	
	// Queries all endpoints in parallel and returns the first one that answered
	public T execute3() throws MaintenanceException, TimeoutException {
		if (endpoints == null)
			throw new IllegalArgumentException();
		// An empty endpoints array makes newFixedThreadPool throw IllegalArgumentException.
		ExecutorService executor = Executors.newFixedThreadPool(endpoints.length);
		CompletionService<T> service = new ExecutorCompletionService<>(executor);

		for (T le : endpoints) {
			service.submit(new AttemptCaller<T>(le, maxAttempts, secure));
		}
		int n = endpoints.length;
		T result = null;
		Maintenance mr = null;
		// n counts futures not yet taken. A failed or null future uses one, and the loop ends on
		// the first non-null result.
		while (n > 0) {
			try {
				Future<T> f = service.take();
				if (f != null) {
					result = f.get();
					if (result != null)
						break;
				}
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
				Throwable ex = e.getCause();
				// Example: if A fails with maintenance and B succeeds, B is returned and the
				// maintenance is dropped.
				if (ex instanceof MaintenanceException)
					mr = ((MaintenanceException)ex).getMaintenance();
			} catch (Exception e) {
				AppLog.logError(e);
			}
			n--;
		}
		// shutdown does not stop running attempts, so slower endpoints keep going after the first
		// answer.
		executor.shutdown();
		if (result == null) {
			if (mr != null)
				throw new MaintenanceException(mr);
			throw new TimeoutException();
		}
		return result;
	}

	  private class AttemptCaller<T extends EndpointSource> implements Callable<T> {
			private final T endpoint;
			private final int attempts;
			private final boolean strict;

			@Override
			public T call() throws Exception {
				return attempt();
			}
			
			public AttemptCaller(T endpoint, int attempts, boolean strict) {
				this.endpoint = endpoint;
				this.attempts = attempts;
				this.strict = strict;
			}
			
			public T attempt() throws Exception {
				int n = attempts;
				T r = null;
				// The loop does not stop on success: every attempt sends a request, and a null
				// response or an error without maintenance simply uses one up.
				while (n > 0) {
					UrlGetRequest request = new UrlGetRequest(endpoint, strict);
					ServerConfigResponse response = (ServerConfigResponse) request.execute();
					if (response == null) {
						n--;
						continue;
					}
					if (response.isSuccessful()) {
						endpoint.showLoginState(response);
						r = endpoint;
					} else if (response.withError()) {
						Maintenance mr = response.getMaintenance();
						if (mr != null)
							throw new MaintenanceException(mr);
					}
					n--;
				}
				
				if (r == null)
					throw new TimeoutException();
				return r;
			}
	}
}
