package com.prirovel.mobile.verification;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initiates the verification signal (stage 2): posts the JWT, the start id, the phone number, the
 * hash cash and the device parameters, and returns the server's JSON answer.
 */
final class StartVerificationRequest extends BaseHttpService {
    private static final String TAG = "StartVerificationRequest";
    final String baseUrl;

    /**
     * What initiate answered; text is the id finalize refers to.
     */
    abstract static class TokenBase {
        final String text;

        TokenBase(String text) {
            this.text = text;
        }
    }

    /**
     * Initiate answer of a voice verification: customerId holds the caller id prefix the call
     * carries (initiate_id, also the terminus id), number the time to wait for the call in ms,
     * callerId the calling number and jwt the verification method, which contains "sst" for the
     * overlay mode.
     */
    static final class JwtTokenInfo extends TokenBase {
        final String customerId;
        final int number;
        final String callerId;
        final String jwt;

        JwtTokenInfo(String initiateId, int ttlMs, String callerId, String method, byte marker) {
            super(initiateId);
            this.customerId = initiateId;
            this.number = ttlMs;
            this.callerId = callerId;
            this.jwt = method;
        }
    }

    StartVerificationRequest(Context context, Logger logger, String baseUrl) {
        super(context, logger);
        this.baseUrl = baseUrl;
    }

    /**
     * @throws ApiException2 if the server does not answer with HTTP 200
     */
    final JSONObject startVerification(String httpMethod, String url, JsonWebToken jsonWebToken, String startId, String phoneNumber, String hashCash, HashMap<String, String> deviceInfo) throws ServerConnectionException, ApiException2, JSONException {
        HashMap<String, String> parameters = new HashMap<>();
        if (deviceInfo != null) {
            parameters.putAll(deviceInfo);
        }
        parameters.put("jwt", jsonWebToken.token);
        parameters.put("start_id", startId);
        parameters.put("phone_number", phoneNumber);
        parameters.put("hash_cash", hashCash);
        HttpResponse httpResponse = this.execute(httpMethod, url, parameters);
        if (httpResponse.httpStatusCode != HttpURLConnection.HTTP_OK) {
            logger.debug(TAG, "Initiate failed: " + httpResponse.httpEntityString);
            throw new ApiException2(httpResponse);
        }
        return new JSONObject(httpResponse.httpEntityString);
    }
}
