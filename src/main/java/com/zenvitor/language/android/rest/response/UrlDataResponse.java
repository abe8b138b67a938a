/*
 * Parses a JSON object body, then calls clearBody. It gives access to the whole object, its "data"
 * object and the "url" string inside "data". data and url are filled lazily and cached.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlDataResponse extends HttpResponse {

    private final JSONObject json;
    private JSONObject data;
    private String url;

    private UrlDataResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        json = parseJsonObject(body);
        clearBody();
    }

    public static UrlDataResponse parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new UrlDataResponse(code, headers, body);
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Uses an empty object when "data" is missing, so getUrl always has something to read.
     */
    public JSONObject getData() {
        if (data == null) {
            data = json.optJSONObject("data");
            if (data == null)
                data = new JSONObject();
        }
        return data;
    }

    /**
     * Gives an empty string when "data" or its "url" is absent, because optString never gives
     * null.
     */
    public String getUrl() {
        if (url == null)
            url = getData().optString("url");
        return url;
    }

    /**
     * Gives 0 when "err" is absent or not numeric.
     */
    public int getErrorCode() {
        return json.optInt("err");
    }
}
