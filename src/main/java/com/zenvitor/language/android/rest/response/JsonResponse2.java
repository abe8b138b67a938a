package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse2 extends HttpResponse {
    private JSONObject json;

    protected JsonResponse2(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
    }

    /**
     * The body is parsed once, at creation. Any exception from parsing propagates, and no response
     * object is returned.
     */
    public static JsonResponse2 parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        JsonResponse2 jsonResponse = new JsonResponse2(code, headers, body);
        jsonResponse.json = parseJsonObject(body);
        return jsonResponse;
    }
}
