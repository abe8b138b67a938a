/*
 * Wraps an error response whose body is parsed by create, which throws on invalid JSON.
 * getDataItem builds a Conversation from the "data" object when present, and getErrorCode reads
 * "er".
 */
package com.zenvitor.chat.response;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.chat.conversation.Conversation;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse extends HttpResponse {
	private JSONObject root;
	
	protected ErrorResponse(int responseCode, Map<String, List<String>> headers, byte[] body) {
		super(responseCode, headers, body);
	}
	
	public static ErrorResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException{
		ErrorResponse res = new ErrorResponse(responseCode, headers, body);
		res.root = parseJson(body);
		return res;
	}

	public Conversation getDataItem(){
		JSONObject data = root.optJSONObject("data"); 
		// Returns null when the body has no "data" object.
		return data == null ? null : new Conversation(data);
	}
	
	public int getErrorCode(){
		// optInt yields 0 when "er" is absent or not a number.
		return root.optInt("er");
	}
}
