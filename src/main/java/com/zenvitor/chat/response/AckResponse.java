/*
 * Wraps an HTTP response whose body is parsed to JSON by create. The constructor is protected, so
 * instances come from create, which throws when the encoding or JSON is invalid.
 */
package com.zenvitor.chat.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AckResponse extends HttpResponse {
	private JSONObject root;
	
	protected AckResponse(int responseCode, Map<String, List<String>> headers, byte[] body) {
		super(responseCode, headers, body);
	}
	
	public static AckResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException{
		AckResponse res = new AckResponse(responseCode, headers, body);
		res.root = parseJson(body);
		return res;
	}
	
	
	
}
