/*
 * Parses an HTTP body as one JSON object and keeps it alongside the status and headers.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResponse extends HttpResponse {
    private JSONObject json;

    protected SimpleResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
    }

    /**
     * Build through this factory, since the constructor alone leaves json null. Encoding and JSON
     * errors propagate, so a malformed or non-object body yields no response.
     */
    public static SimpleResponse parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        SimpleResponse jsonResponse = new SimpleResponse(code, headers, body);
        jsonResponse.json = parseJsonObject(body);
        return jsonResponse;
    }
}
