/*
 * Holds an HTTP reply whose body must be a JSON array. The superclass receives the code, headers
 * and bytes first, and the constructor then parses those bytes into a private array.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayDataResponse extends HttpResponse {

    private JSONArray array;

    public ArrayDataResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        array = parseJsonArray(body);
    }
}
