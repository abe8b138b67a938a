/*
 * Holds a reply whose body is one JSON object, parsed by the parse() factory once construction is
 * done. getError reads and caches the "err" object from that JSON.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectResponse extends HttpResponse {

    private JSONObject json;
    private ApiError error;

    /**
     * Does not parse the body. Instances made with this constructor directly keep json null, so
     * getError would fail on them.
     */
    protected ObjectResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
    }

    public static ObjectResponse parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        ObjectResponse objectResponse = new ObjectResponse(code, headers, body);
        objectResponse.json = parseJsonObject(body);
        return objectResponse;
    }

    /**
     * When "err" is missing or not an object, getError gives ApiError.EMPTY, so the result is
     * never null.
     */
    public ApiError getError() {
        if (error == null) {
            JSONObject jsonObj = json.optJSONObject("err");
            if (jsonObj != null)
                error = new ApiError(jsonObj);
            else
                error = ApiError.EMPTY;
        }
        return error;
    }
}
