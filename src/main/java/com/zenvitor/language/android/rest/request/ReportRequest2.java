/*
 * Posts a report about a user to the report URL, with "userId" and "reason" in the JSON body.
 * Parsed replies and code-plus-message failures both come back as TextResponse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.TextResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ReportRequest2 extends UserAuthRequest {
	
	public ReportRequest2(AppContext context) {
		super(context);
	}

	@Override
	protected Object createWithError(int responseCode, String message) {
		return createErrorResponse(responseCode, message);
	}

	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, data);
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getApiEndpoints().getReportUrl();
	}

	protected TextResponse parseResponse(int code,
			Map<String, List<String>> headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {
		// The reply headers are dropped. Only the status code and the raw body bytes are kept.
		return new TextResponse(code, data);
	}

	protected TextResponse createErrorResponse(int responseCode, String message) {		
		return new TextResponse(responseCode, message);
	}

	/**
	 * Both setters return this, so a report can be built in one chain.
	 */
	public ReportRequest2 setUserId(String val) throws JSONException {
		put("userId", val);
		return this;
	}

	public ReportRequest2 setReason(String val) throws JSONException {
		put("reason", val);
		return this;
	}

}
