/*
 * Holds a reply whose body create parses into a private JSON object. A body that fails to parse
 * makes create throw instead of returning.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyResponse extends HttpResponse {

	public static JsonBodyResponse create(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		JsonBodyResponse response = new JsonBodyResponse(statusCode, headers, data);
		response.json = parseJson(data);
		return response;
	}
	
	/**
	 * This is set only by create, after the protected constructor has run.
	 */
	private JSONObject json;
	
	protected JsonBodyResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
		super(statusCode, headers, data);
	}

}
