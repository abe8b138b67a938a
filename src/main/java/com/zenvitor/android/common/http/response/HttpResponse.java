package com.zenvitor.android.common.http.response;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsed server responses: the HTTP status, the headers and the raw body. Subclasses
 * parse the body in their factory methods and may drop it afterwards with clearBody.
 */
public class HttpResponse {
	private final int statusCode;
	private final Map<String, List<String>> headers;
	private byte[] body;

	public HttpResponse(int statusCode, byte[] body) {
		this(statusCode, null, body);
	}

	public HttpResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
		this.statusCode = statusCode;
		this.headers = headers != null ? headers : Collections.<String, List<String>>emptyMap();
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getStatus() {
		return getStatusCode();
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	/** The first value of the header, matched without regard to case; null when absent. */
	public String getHeader(String name) {
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
					&& entry.getValue() != null && !entry.getValue().isEmpty())
				return entry.getValue().get(0);
		}
		return null;
	}

	public String getContentType() {
		return getHeader("Content-Type");
	}

	public byte[] getBody() {
		return body;
	}

	public boolean hasBody() {
		return body != null && body.length > 0;
	}

	/** The body as UTF-8 text; "" when there is none. */
	public String bodyAsString() {
		return body != null ? new String(body, java.nio.charset.Charset.forName("UTF-8")) : "";
	}

	/** The body of an unsuccessful answer as text; null for a successful one. */
	public String getErrorBody() {
		return isSuccessful() ? null : bodyAsString();
	}

	/** Frees the raw body once it has been parsed. */
	protected void clearBody() {
		body = null;
	}

	/** 2xx status codes. */
	public static boolean isSuccessful(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

	public boolean isSuccessful() {
		return isSuccessful(statusCode);
	}

	/** The body as a JSON object; see parseJson. */
	public JSONObject toJson() throws UnsupportedEncodingException, JSONException {
		return parseJson(body);
	}

	/**
	 * The UTF-8 body as a JSON object. An empty body gives an empty object; text that is not an
	 * object throws JSONException.
	 */
	public static JSONObject parseJson(byte[] body) throws UnsupportedEncodingException, JSONException {
		if (body == null || body.length == 0)
			return new JSONObject();
		return new JSONObject(new String(body, "UTF-8"));
	}

	public static JSONObject parseJsonObject(byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseJson(body);
	}

	/** The UTF-8 body as a JSON array; an empty body gives an empty array. */
	public static JSONArray parseJsonArray(byte[] body) throws UnsupportedEncodingException, JSONException {
		if (body == null || body.length == 0)
			return new JSONArray();
		return new JSONArray(new String(body, "UTF-8"));
	}
}
