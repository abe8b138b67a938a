package com.prirovel.mobile.verification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exception for an HTTP error response, carrying the status code and the server's error code.
 */
final class ApiException2 extends Exception {
    protected final int httpStatusCode; // filled by constructor
    protected int errorCode; // filled by constructor

    /**
     * errorCode stays 0 when the body is null, empty, not JSON, or has no integer "error_code".
     */
    protected ApiException2(HttpResponse httpResponse) {
        this.httpStatusCode = httpResponse.httpStatusCode;
        if (httpResponse.httpEntityString != null && !httpResponse.httpEntityString.equals("")) {
            try {
                JSONObject json = new JSONObject(httpResponse.httpEntityString);
                // getInt also accepts a numeric string such as "42".
                this.errorCode = json.getInt("error_code");
            } catch (JSONException e) {
                this.errorCode = 0;
            }
        } else {
            this.errorCode = 0;
        }
    }
}
