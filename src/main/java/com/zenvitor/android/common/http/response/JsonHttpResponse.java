package com.zenvitor.android.common.http.response;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response whose body is one JSON object, parsed when the response is built; json is null only
 * for a subclass that sets it itself.
 */
public class JsonHttpResponse extends HttpResponse {
	protected JSONObject json;

	public JsonHttpResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		super(statusCode, headers, body);
		json = parseJson(body);
	}

	public JsonHttpResponse(int statusCode, byte[] body) throws UnsupportedEncodingException, JSONException {
		this(statusCode, null, body);
	}

	public JSONObject getJson() {
		return json;
	}
}
