package com.prirovel.mobile.verification;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the JWT for a run from the customer's JWT server, which answers a GET with
 * {"jwt": "..."}.
 */
final class TokenRequest extends BaseHttpService {
    private static final String TAG = "TokenRequest";

    TokenRequest(Context context, Logger logger) {
        super(context, logger);
    }

    /**
     * Returns null when the answer holds no token.
     *
     * @throws ApiException2 if the server does not answer with HTTP 200
     */
    final JsonWebToken fetchToken(String jwtUrl) throws ServerConnectionException, JSONException, ApiException2 {
        HttpResponse httpResponse = this.execute("GET", jwtUrl, null);
        if (httpResponse.httpStatusCode != HttpURLConnection.HTTP_OK) {
            logger.debug(TAG, "JWT request failed: " + httpResponse.httpEntityString);
            throw new ApiException2(httpResponse);
        }
        JSONObject json = new JSONObject(httpResponse.httpEntityString);
        String token = json.optString("jwt", null);
        if (token == null || token.isEmpty()) {
            return null;
        }
        return new JsonWebToken(token);
    }
}
