/*
 * Maps a reply body onto a given class with Gson. The static fromJson decodes the bytes as UTF-8,
 * logs them when local logging is on, and returns null on empty input or on any failure. The
 * instance fromJson applies it to this reply's own body.
 */
package com.zenvitor.language.android.rest.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.http.response.ApiResponse;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class GsonResponse extends ApiResponse {

    /**
     * Set only by the constructor that takes headers. The other two leave it null, and getHeaders
     * then returns null.
     */
    private Map<String, List<String>> _headers;

    protected GsonResponse(int code, byte[] body) {
        super(code, body);
    }

    protected GsonResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, body);
        _headers = headers;
    }

    protected GsonResponse(int code, String body) {
        super(code, body);
    }

    public Map<String, List<String>> getHeaders() {
        return _headers;
    }

    /**
     * A null result means the body was empty or could not be mapped. Callers cannot tell these two
     * cases apart.
     */
    public static <T> T fromJson(Class<T> clazz, final byte[] body) throws UnsupportedEncodingException {
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            String json = new String(body, "UTF-8");
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                AppLog.logIf(AppConfig.getInstance().getLocalSettings().isLogEnabled(), json);
            }

            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            try {
                AppLog.logDebug(String.format("JSON - %s", new String(body, "UTF-8")));
            } catch (Exception ex) { /* ignored */ }
            AppLog.logError(e);
        }
        return null;
    }

    protected <T> T fromJson(Class<T> clazz) throws UnsupportedEncodingException {
        return fromJson(clazz, getBody());
    }

}
