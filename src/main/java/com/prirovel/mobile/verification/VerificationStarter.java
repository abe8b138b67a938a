package com.prirovel.mobile.verification;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the verification start request to the server
 * and returns the parameters from its response.
 */
class VerificationStarter extends BaseHttpService {

    private static final String logTag = "ae";
    private String baseUrl;

    /**
     * Result of verification start.
     */
    static final class StartResponse {

        final String startId;
        final String challengeToken;
        final int numBits;
        final int version;

        StartResponse(String startId, String challengeToken, int numBits, int version) {
            this.startId = startId;
            this.challengeToken = challengeToken;
            this.numBits = numBits;
            this.version = version;
        }
    }

    /**
     * Main constructor.
     */
    VerificationStarter(Context context, Logger logger, String baseUrl) {
        super(context, logger);
        this.baseUrl = baseUrl;
    }

    /**
     * Sends the verification start request to the server.
     * @throws ServerConnectionException
     * @throws JSONException
     * @throws ApiException2 if the server does not answer with HTTP 200
     */
    final StartResponse startVerification(String customerId) throws ServerConnectionException, JSONException, ApiException2 {
        // Execute HTTP POST
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("customer_id", customerId);
        // baseUrl is joined without a separator check, so it must not end in "/".
        HttpResponse httpResponse = this.execute("POST", this.baseUrl+"/v1/mobile/verification", parameters);
        // Any status other than 200, including other 2xx codes, is treated as an error.
        if (httpResponse.httpStatusCode != HttpURLConnection.HTTP_OK) {
            logger.debug(logTag, "$MSG20 " + httpResponse.httpEntityString);
            // The body is logged before throwing, so the server's text is kept even when it has no
            // error_code.
            throw new ApiException2(httpResponse);
        }
        JSONObject json = new JSONObject(httpResponse.httpEntityString);
        // A missing field, or one of the wrong type, throws JSONException rather than giving a
        // default.
        String startId = json.getString("start_id");
        String challengeToken = json.getString("challenge_token");
        int numBits = json.getInt("num_bits");
        int version = json.getInt("version");
        return new StartResponse(startId, challengeToken, numBits, version);
    }

}
