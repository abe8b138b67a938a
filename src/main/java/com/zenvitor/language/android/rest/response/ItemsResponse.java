package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps only the "items" array of a JSON object body. A body that is not an object makes the
 * constructor throw.
 */
public class ItemsResponse extends HttpResponse {

    private JSONArray items;

    public ItemsResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        items = parseJsonObject(body).optJSONArray("items");
    }

    /**
     * For a body of {"items":[1,2]} this returns "[1,2]". When "items" is absent it falls back to
     * the superclass string.
     */
    @Override
    public String bodyAsString() {
        return items != null ? items.toString() : super.bodyAsString();
    }
}
