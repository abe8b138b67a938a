/*
 * Posts a token in a JSON body to one of two session endpoint paths and parses the reply into a
 * GenericResponse. A flag fixed at construction chooses the path.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.endpoints.DeviceEndpoints;
import com.zenvitor.language.android.rest.response.GenericResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TokenRequest extends JsonPostRequest {

	/**
	 * When true, the request goes to the logout path. When false, it goes to the end-session path.
	 */
	private final boolean fallback;

	@Override
	protected Object createResponse(int code, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return parseResponse(code, headers, data);
	}

	public TokenRequest(AppContext context, boolean fallback) {
		super(context);
		this.fallback = fallback;
	}

	@Override
	public String getUrl() {
		// The path is looked up on every call from the context's current endpoint config.
		DeviceEndpoints endpoints = ((AppContext) getHPContext()).getEndpointConfig().getSessionEndpoints();
		return fallback ? endpoints.getLogoutPath():
				endpoints.getEndSessionPath();
	}

	protected GenericResponse parseResponse(int code, Map<String, List<String>> headers,
			byte[] data) throws UnsupportedEncodingException, JSONException {
		return GenericResponse.create(code, headers, data);
	}

	public void setToken(String token) {
		put("token", token);
	}

}
