// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services. Play
// services are not available here: connect() reports ConnectionResult.SERVICE_MISSING to the
// connection-failed listeners, on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final List<OnConnectionFailedListener> failedListeners;

	private GoogleApiClient(Builder builder) {
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
				for (OnConnectionFailedListener listener : failedListeners)
					listener.onConnectionFailed(result);
			}
		});
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/** Any API fails to connect here, so the APIs asked for change nothing. */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
