/*
 * A thin JsonHttpResponse subtype that adds only a static create factory with the same status,
 * headers and body signature the other responses use. Parsing, and the
 * UnsupportedEncodingException or JSONException it may throw, come from the JsonHttpResponse
 * constructor.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.JsonHttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GenericResponse extends JsonHttpResponse {
    public static GenericResponse create(
            int statusCode, Map<String, List<String>> headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        return new GenericResponse(statusCode, headers, data);
    }

    protected GenericResponse(int statusCode,
                              Map<String, List<String>> headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        super(statusCode, headers, data);
    }
}
