package com.prirovel.mobile.verification;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.safetynet.SafetyNetApi;

import java.util.Locale;

/**
 * Runs a SafetyNet attestation and reports it once through the callback, with the time it took
 * measured from stopwatch.startNanos. A failed connection and a failed attestation both end the
 * check; whichever comes first is reported and the other is ignored.
 */
final class PlayServicesChecker {
    private static final String TAG = "PlayServicesChecker";

    interface CompatibilityCallback {
        void onFailure(String reason, long duration);

        void onSuccess(String jws, long duration);
    }

    final Context context;
    final CompatibilityCallback callback;
    final ElapsedTimer stopwatch = new ElapsedTimer();
    private final Logger logger;
    private boolean reported = false;

    PlayServicesChecker(Context context, Logger logger, CompatibilityCallback callback) {
        this.context = context;
        this.logger = logger;
        this.callback = callback;
    }

    /**
     * True when the named class can be loaded, i.e. the app was built with that library.
     */
    static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private synchronized boolean markReported() {
        if (reported) {
            return false;
        }
        reported = true;
        return true;
    }

    final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        ConnectionFailedListener(byte marker) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (markReported()) {
                logger.debug(TAG, "Play Services connection failed: " + result);
                callback.onFailure(String.format(Locale.US, "Connection failed with code %d", result.getErrorCode()), stopwatch.elapsedMillis());
            }
        }
    }

    final class AttestationCallback implements ResultCallback<SafetyNetApi.AttestationResult> {
        @Override
        public void onResult(SafetyNetApi.AttestationResult result) {
            if (!markReported()) {
                return;
            }
            long duration = stopwatch.elapsedMillis();
            if (result != null && result.getStatus().isSuccess() && result.getJwsResult() != null) {
                callback.onSuccess(result.getJwsResult(), duration);
            } else {
                String reason = result == null ? "No attestation result." : String.valueOf(result.getStatus());
                callback.onFailure(reason, duration);
            }
        }
    }
}
