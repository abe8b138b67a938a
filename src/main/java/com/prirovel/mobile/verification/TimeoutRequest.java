package com.prirovel.mobile.verification;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends a run on the server (stage 3): finalizes it with the session id the signal gave, or reports
 * that no signal came in time.
 */
final class TimeoutRequest extends BaseHttpService {
    private static final String TAG = "TimeoutRequest";
    final String baseUrl;

    /**
     * Outcome of a finalize call as the server's "ok" field gave it.
     */
    static final class TimeoutResult {
        final boolean ok;

        TimeoutResult(boolean ok) {
            this.ok = ok;
        }
    }

    TimeoutRequest(Context context, Logger logger, String baseUrl) {
        super(context, logger);
        this.baseUrl = baseUrl;
    }

    /**
     * A null sessionId is left out of the request.
     *
     * @throws ApiException2 if the server does not answer with HTTP 200
     */
    final JSONObject finalizeVerification(String httpMethod, String url, String jwt, String terminusId, String sessionId, HashMap<String, String> deviceInfo) throws ServerConnectionException, ApiException2, JSONException {
        HashMap<String, String> parameters = new HashMap<>();
        if (deviceInfo != null) {
            parameters.putAll(deviceInfo);
        }
        parameters.put("jwt", jwt);
        parameters.put("terminus_id", terminusId);
        if (sessionId != null) {
            parameters.put("session_id", sessionId);
        }
        HttpResponse httpResponse = this.execute(httpMethod, url, parameters);
        if (httpResponse.httpStatusCode != HttpURLConnection.HTTP_OK) {
            logger.debug(TAG, "Finalize failed: " + httpResponse.httpEntityString);
            throw new ApiException2(httpResponse);
        }
        return new JSONObject(httpResponse.httpEntityString);
    }

    /**
     * Reports that the voice call did not arrive within the time window.
     */
    final JSONObject buildUrl(String jwt, String terminusId, HashMap<String, String> deviceInfo) throws ServerConnectionException, ApiException2, JSONException {
        return finalizeVerification("POST", baseUrl + "/v1/mobile/verification/finalize/voice/timeout", jwt, terminusId, null, deviceInfo);
    }
}
