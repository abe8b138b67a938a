package com.zenvitor.android.common.http.response;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response whose body is one JSON object, parsed when the response is built; json is null only
 * for a response built from a plain message or a subclass that sets it itself.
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

	/**
	 * A response that carries a plain message instead of a JSON body (a failed request): json
	 * stays null.
	 */
	protected JsonHttpResponse(int statusCode, String message) {
		super(statusCode, message != null ? message.getBytes(java.nio.charset.StandardCharsets.UTF_8) : new byte[0]);
	}

	public JSONObject getJson() {
		return json;
	}
}
