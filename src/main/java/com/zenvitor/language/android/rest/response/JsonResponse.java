/*
 * Base class for replies that parse their body into a JSONObject on demand. It can keep the reply
 * headers. parseJson is static, so other code can use it on any bytes, and getJsonBody applies it
 * to this reply's body.
 */
package com.zenvitor.language.android.rest.response;

import android.text.TextUtils;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.http.response.ApiResponse;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse extends ApiResponse {

    private Map<String, List<String>> headers;

    protected JsonResponse(int code, byte[] body) {
        super(code, body);
    }

    protected JsonResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, body);
        this.headers = headers;
    }

    protected JsonResponse(int code, String body) {
        super(code, body);
    }

    /**
     * body must be non-null. An empty array gives null instead of an object.
     */
    public static JSONObject parseJson(final byte[] body) throws JSONException {
        if (body.length == 0) {
            return null;
        }

        try {
            String json = new String(body, "UTF-8");
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                AppLog.logIf(AppConfig.getInstance().getLocalSettings().isLogEnabled(), json);
            }

            // Logs the decoded text first, but only when local logging is enabled.
            return new JSONObject(json);
        } catch (Exception e) {
            try {
                AppLog.logDebug(String.format("JSON - %s", new String(body, "UTF-8")));
            } catch (Exception ex) { /* ignored */ }
            AppLog.logError(e);
            // Retry with the raw bytes in the platform charset
            return new JSONObject(new String(body));
        }
    }

    /**
     * Parses again on every call. Nothing is cached.
     */
    public JSONObject getJsonBody() throws JSONException {
        return parseJson(getBody());
    }

}
