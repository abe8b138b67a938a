/*
 * A POST request to a URL given by the caller. Its body is a JSON wrapper serialized as UTF-8
 * text, and the reply is wrapped in a FinancialResponse.
 */
package com.zenvitor.language.android.servers.api_financial_account.http;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.request.HttpRequest;
import com.zenvitor.android.common.json.JsonWrapper;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FinancialRequest extends HttpRequest
{
	private final String url;
	private final JsonWrapper body;

	public FinancialRequest(String url, JsonWrapper body) {
		this.url = url;
		this.body = body;
	}

	@Override
	protected Object parseResponse(int statusCode, Map headers, byte[] bytes) throws UnsupportedEncodingException, JSONException {
		// Delegates to createResponse, so a subclass can return its own response type without
		// changing this parsing hook.
		return createResponse(statusCode, headers, bytes);
	}


	@Override
	protected List<NameValue> getHeaders() {
		// Adds no headers of its own.
		return null;
	}

	@Override
	public byte[] getBodyBytes() throws UnsupportedEncodingException {
		byte[] result;
		// The wrapper is serialized again on every call, so any change made to it before sending
		// is included.
		result = body.toString().getBytes("utf-8");
		return result;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {
		return url;
	}

	protected FinancialResponse createResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new FinancialResponse(statusCode, headers, body);
	}

}
